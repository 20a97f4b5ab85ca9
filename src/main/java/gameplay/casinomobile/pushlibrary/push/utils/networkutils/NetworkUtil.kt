/*
 * Gathers connectivity details and measures how reachable remote hosts are, using the Android
 * ConnectivityManager and a speed-test socket. getNetworkInfo packs the active network, the Wi-Fi
 * connection and, from API 21, every network into a UserNetwork. tcpPing resolves each URL's host
 * and times a TCP connect. httpPing downloads each host one or more times and averages the
 * results. Both ping methods block the calling thread, handle domains in order and build one
 * payload per input, and getNetworkType supplies the network label.
 */
package gameplay.casinomobile.pushlibrary.push.utils.networkutils

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log

import fr.bmartel.speedtest.SpeedTestSocket
import fr.bmartel.speedtest.SpeedTestReport
import fr.bmartel.speedtest.inter.ISpeedTestListener
import fr.bmartel.speedtest.model.SpeedTestError

import gameplay.casinomobile.pushlibrary.push.data.models.NetworkInformation
import gameplay.casinomobile.pushlibrary.push.data.models.Schwanstein
import gameplay.casinomobile.pushlibrary.push.data.models.WifiInformation
import gameplay.casinomobile.pushlibrary.push.data.models.request.UserNetwork

import java.math.BigDecimal
import java.net.InetAddress
import java.net.Socket
import java.net.URL
import java.util.concurrent.CountDownLatch

/**
 * Needed because activeNetworkInfo, NetworkInfo and WifiManager.connectionInfo, used throughout,
 * are deprecated Android APIs.
 */
@Suppress("DEPRECATION")
internal object NetworkUtil {

    val TAG = NetworkUtil::class.java.simpleName

    /**
     * True only when an active network exists and is fully connected. Unlike isNetworkConnected, a
     * network that is still connecting counts as offline here.
     */
    fun isOnline(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Looser than isOnline, because a network that is still connecting also counts. This result
     * decides which branch tcpPing takes.
     */
    private fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && (activeNetworkInfo.isConnectedOrConnecting)
    }

    fun getNetworkInfo(context: Context): UserNetwork {

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var allNetworkInfo: Array<NetworkInformation?>? = null
        // Below API 21 allNetworks does not exist, so allNetworkInfo stays null. From 21 on, any
        // network whose info is null becomes a null entry, keeping the array as long as
        // allNetworks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val networks = cm.allNetworks
            val infos = networks.map { network -> cm.getNetworkInfo(network)?.let { NetworkInformation(it) } }
            allNetworkInfo = infos.toTypedArray()
        }
        // Null when there is no active network.
        val userNetworkInfo = cm.activeNetworkInfo?.let { NetworkInformation(it) }
        // The Wi-Fi service is taken from the application context. The Wi-Fi information is
        // recorded even when Wi-Fi is not the active network.
        val wifiMgr = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = WifiInformation(wifiMgr.connectionInfo)
        return UserNetwork(userNetworkInfo, wifiInfo, allNetworkInfo)
    }

    /**
     * Entries must be full URLs with a scheme. URL(domain) runs outside the try, so a malformed
     * entry throws out of tcpPing and the payloads gathered so far are lost.
     */
    fun tcpPing(context: Context, domains: List<String>): Array<Schwanstein.Payload.PingPayload> {
        val listOfPingPayloads: ArrayList<Schwanstein.Payload.PingPayload> = ArrayList()
        for (domain in domains) {
            val payload = Schwanstein.Payload.PingPayload()
            Log.d(TAG, "pinging $domain")
            val url = URL(domain)
            when {
                isNetworkConnected(context) -> {
                    payload.network = getNetworkType(context)
                    Log.d(TAG, "network type: ${payload.network}")
                    try {
                        payload.domain = Schwanstein.Payload.PingPayload.Domain(url.host)
                        Log.d(TAG, "host: ${payload.domain}")
                        System.currentTimeMillis()
                        val inetAddress = InetAddress.getByName(url.host)
                        payload.ip = inetAddress.hostAddress
                        Log.d(TAG, "ip: ${payload.ip}")
                        // Only the connected branch measures ping. The span covers just the socket
                        // connect and close, because DNS resolution has already finished when this
                        // time is read.
                        val tcpPingTime = System.currentTimeMillis()
                        Log.d(TAG, "dns: ${payload.dns}")
                        // a URL without a port takes its scheme's, 80 or 443
                        val s = Socket(payload.ip, if (url.port == -1) url.defaultPort else url.port)
                        s.close()
                        val tcpPingTook = System.currentTimeMillis()
                        // For example, a start of 1000 and an end of 1042 give a ping of 42.
                        payload.ping = (tcpPingTook - tcpPingTime).toInt()
                        Log.d(TAG, "tcpPing: ${payload.ping}")
                    } catch (e: Exception) {
                        // Any failure, such as DNS or connect, is only logged. The payload is
                        // still added with whatever fields were set before the failure.
                        Log.d(TAG, "an error has occurred: ${e.message}")
                    }

                }
                else -> {
                    // With no network, only the host and its address are recorded, and ping keeps
                    // its default.
                    payload.network = "not connected"

                    try {
                        payload.domain = Schwanstein.Payload.PingPayload.Domain(url.host)
                        Log.d(TAG, "host: ${payload.domain}")
                        val inetAddress = InetAddress.getByName(url.host)
                        payload.ip = inetAddress.hostAddress
                        Log.d(TAG, "ip: ${payload.ip}")
                    } catch (e: Exception) {
                        Log.d(TAG, "an error has occurred: ${e.message}")
                    }

                }
            }
            // Each domain yields one payload in input order, whichever branch ran.
            listOfPingPayloads.add(payload)
        }
        return listOfPingPayloads.toTypedArray()
    }

    /**
     * Runs domain.repeat sequential downloads per domain, where a null repeat means one. A repeat
     * of zero or less runs none and yields a payload of zero averages.
     */
    fun httpPing(context: Context, domains: List<Schwanstein.Payload.PingPayload.Domain>): Array<Schwanstein.Payload.PingPayload> {
        val listOfSchwanSteinLite: ArrayList<Schwanstein.Payload.PingPayload> = ArrayList()
        domains.forEach { domain ->
            val payload = Schwanstein.Payload.PingPayload()
            var sumOfSpeed = 0.0
            var sumOfFileSize = 0
            var sumOfTimes: Long = 0
            var completedRuns = 0
            for (i in 0 until (domain.repeat ?: 1)) {
                // A fresh latch for each run makes the loop wait until the listener reports
                // completion or error before the next download starts. The sums are written in the
                // callback and read only after await returns.
                val latch = CountDownLatch(1)
                Log.d(TAG, "starting download test of ${domain.host}")
                val testSocket = SpeedTestSocket()
                testSocket.addSpeedTestListener(object : ISpeedTestListener {
                    override fun onCompletion(report: SpeedTestReport) {
                        Log.d(TAG, "Download speed: ${report.transferRateBit.divide(BigDecimal.valueOf(1000)).toString()}")
                        Log.d(TAG, "file size: ${report.totalPacketSize}")
                        // Network, domain and ip are rewritten on every successful run, so the
                        // last run wins. A lookup failure is ignored and leaves the earlier values
                        // in place.
                        payload.network = getNetworkType(context)
                        try {
                            payload.domain = Schwanstein.Payload.PingPayload.Domain(URL(domain.host).host)
                            payload.ip = InetAddress.getByName(URL(domain.host).host).hostAddress
                        } catch (e: Exception) {
                        }
                        sumOfSpeed += report.transferRateBit.toInt()
                        sumOfFileSize += report.totalPacketSize.toInt()
                        sumOfTimes += report.reportTime - report.startTime
                        completedRuns++
                        latch.countDown()
                    }

                    // A failed run counts down without raising completedRuns, so it drops out of
                    // the average. error keeps only the text of the last failure.
                    override fun onError(speedTestError: SpeedTestError?, errorMessage: String?) {
                        Log.d(TAG, "error message: $errorMessage")
                        Log.d(TAG, speedTestError.toString())
                        payload.error = "$errorMessage: $speedTestError"
                        latch.countDown()
                    }

                    override fun onProgress(percent: Float, report: SpeedTestReport?) {
                    }
                })
                testSocket.startDownload(domain.host)
                latch.await()
            }
            // averages over the completed runs; with none, the sums of 0 stand
            val runs = maxOf(completedRuns, 1)
            // For example, two completed runs of 800 and 1200 sum to 2000, which divided by 2
            // gives 1000.0.
            payload.speed = "${sumOfSpeed / runs} bytes/s"
            payload.fileSize = "${sumOfFileSize / runs} bytes"
            // The elapsed sum is divided by runs and then by 1,000,000. For example, a sum of
            // 50,000,000 over two runs gives 25.0.
            payload.time = "${sumOfTimes / runs.toFloat() /1000000} ms"
            listOfSchwanSteinLite.add(payload)
        }
        return listOfSchwanSteinLite.toTypedArray()
    }

    /**
     * Returns the active network's type name, or null when no network is active.
     */
    internal fun getNetworkType(context: Context): String? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        return networkInfo?.typeName
    }
}
