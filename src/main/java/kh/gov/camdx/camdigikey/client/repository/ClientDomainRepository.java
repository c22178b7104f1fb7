/*
 * Spring Data repository for ClientDomain rows, with a derived existence check on the domain
 * column and a bulk deleteAll.
 */
package kh.gov.camdx.camdigikey.client.repository;

import kh.gov.camdx.camdigikey.client.model.ClientDomain;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ClientDomainRepository extends JpaRepository<ClientDomain, Long> {
    boolean existsClientDomainByDomain(String domain);
    void deleteAll();
}
