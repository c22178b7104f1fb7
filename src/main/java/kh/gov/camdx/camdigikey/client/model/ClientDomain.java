/*
 * JPA entity for the client_domain table: one domain of the client, as the SSO server lists it.
 */
package kh.gov.camdx.camdigikey.client.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "client_domain")
@Data
public class ClientDomain {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(nullable = false)
    private String domain;
}
