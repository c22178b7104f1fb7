/*
 * Spring Data repository whose derived query returns the PayloadKey with the lowest id, or null
 * when the table is empty.
 */
package kh.gov.camdx.camdigikey.client.repository;

import kh.gov.camdx.camdigikey.client.model.PayloadKey;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PayloadKeyRepository extends JpaRepository<PayloadKey, Long> {
    PayloadKey getFirstByOrderById();
}
