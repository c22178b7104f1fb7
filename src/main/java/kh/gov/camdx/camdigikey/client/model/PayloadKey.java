/*
 * JPA entity for the payload_key table. It holds a payload key and its IV parameter as strings
 * that are written on insert and never updated, plus a nullable validity timestamp. Lombok
 * generates the accessors, equals and hashCode.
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
@Table(name = "payload_key")
@Data
public class PayloadKey {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(updatable = false, nullable = false)
    private String payloadKey;

    @Column(updatable = false, nullable = false)
    private String ivParam;
    private Timestamp validDate;
}
