/*
 * Wraps another hostname verifier with a certificate transparency check. The delegate's hostname
 * match runs first, and only a session that passes it has its peer certificate chain handed to the
 * inherited verifyCertificateTransparency. That result is logged and then mapped to accept or
 * reject according to failOnError.
 */
package com.galrivia.certificatetransparency.internal.verifier

import com.galrivia.certificatetransparency.CTLogger
import com.galrivia.certificatetransparency.CTPolicy
import com.galrivia.certificatetransparency.VerificationResult
import com.galrivia.certificatetransparency.cache.DiskCache
import com.galrivia.certificatetransparency.chaincleaner.CertificateChainCleanerFactory
import com.galrivia.certificatetransparency.datasource.DataSource
import com.galrivia.certificatetransparency.internal.verifier.model.Host
import com.galrivia.certificatetransparency.loglist.LogListResult
import com.galrivia.certificatetransparency.loglist.LogListService
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession
import javax.net.ssl.X509TrustManager

/**
 * Hostname verifier that verifies certificate transparency
 */
@Suppress("LongParameterList")
internal class CertificateTransparencyHostnameVerifier constructor(
    private val delegate: HostnameVerifier,
    includeHosts: Set<Host>,
    excludeHosts: Set<Host>,
    certificateChainCleanerFactory: CertificateChainCleanerFactory,
    trustManager: X509TrustManager,
    logListService: LogListService,
    logListDataSource: DataSource<LogListResult?>,
    policy: CTPolicy,
    diskCache: DiskCache,
    private val failOnError: Boolean = true,
    private val logger: CTLogger? = null,
) : CertificateTransparencyBase(
    includeHosts,
    excludeHosts,
    certificateChainCleanerFactory,
    trustManager,
    logListService,
    logListDataSource,
    policy,
    diskCache,
),
    HostnameVerifier {

    override fun verify(
        host: String,
        sslSession: SSLSession,
    ): Boolean = if (delegate.verify(host, sslSession)) {
        // Reading peerCertificates throws SSLPeerUnverifiedException when the peer was not
        // authenticated, and that exception is not caught here.
        val certificates = sslSession.peerCertificates.toList()

        val result = verifyCertificateTransparency(host, certificates)
        logger?.log(host, result)
        // Only a Failure result with failOnError true rejects; a Failure with failOnError false is
        // logged and still accepted.
        result !is VerificationResult.Failure || !failOnError
    } else {
        // The transparency check and logging are skipped entirely when the delegate rejects the
        // hostname.
        false
    }
}
