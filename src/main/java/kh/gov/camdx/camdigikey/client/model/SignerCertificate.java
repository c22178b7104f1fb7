/*
 * JPA entity for the signer_certificates table. It stores a certificate and its chain as TEXT
 * columns that are written once on insert and never updated. Its validity timestamp is what
 * SignerCertificateRepository compares against a given time to pick a row.
 */
package kh.gov.camdx.camdigikey.client.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.sql.Timestamp;

import lombok.Data;

@Entity
@Table(name = "signer_certificates")
@Data
public class SignerCertificate {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    @Column(columnDefinition = "TEXT", updatable = false, nullable = false)
    private String certificateChain;
    @Column(columnDefinition = "TEXT", updatable = false, nullable = false)
    private String certificate;
    private Timestamp validDate;
}
