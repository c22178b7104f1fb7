/*
 * Spring Data repository whose derived query returns a single SignerCertificate whose validDate is
 * later than the given timestamp, or null when no row qualifies.
 */
package kh.gov.camdx.camdigikey.client.repository;

import java.sql.Timestamp;

import kh.gov.camdx.camdigikey.client.model.SignerCertificate;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SignerCertificateRepository extends JpaRepository<SignerCertificate, Long> {
    SignerCertificate getFirstSignerCertificateByValidDateAfter(Timestamp currentDate);
}
