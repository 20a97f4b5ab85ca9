/*
 * Reads heap, device RAM and storage sizes, checks whether a package is installed, builds an
 * OkHttp client builder that uses the platform's default trust store, and trims strings. The
 * functions are independent top-level helpers that share no state. The memory readers return maps
 * of byte counts. The storage readers return a byte total or -1, and the external ones call
 * externalMemoryAvailable first so they only query a mounted volume.
 */
package gameplay.casinomobile.events.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.os.StatFs

import java.security.KeyStore
import java.security.SecureRandom

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

fun externalMemoryAvailable(): Boolean {
    // True only for the exact mounted state; a read-only mount or any other state gives false.
    return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
}

fun getAppHeapMemoryInfo(): HashMap<String, Long> {
    val data: HashMap<String, Long> = HashMap<String, Long>()

    val runtime = Runtime.getRuntime()

    val rt = runtime.totalMemory()
    val ft = runtime.freeMemory()
    val maxHeapSize = runtime.maxMemory()

    // Used heap is what the runtime has claimed minus what is still free in it, so availHeap
    // counts both unclaimed headroom and the free part of the claimed heap; for example, max 256
    // MB, total 64 MB and free 16 MB give used 48 MB and availHeap 208 MB.
    val used = rt - ft
    data["maxHeap"] = maxHeapSize
    data["availHeap"] = maxHeapSize - used

    return data
}

fun getAppMemoryInfo(): HashMap<String, Long> {
    val data: HashMap<String, Long> = HashMap<String, Long>()

    val runtime = Runtime.getRuntime()

    val rt = runtime.totalMemory()
    val ft = runtime.freeMemory()

    // Values are bytes of the heap the runtime currently holds, not its ceiling, which
    // getAppHeapMemoryInfo reports as maxHeap.
    val used = rt - ft
    data["total"] = runtime.totalMemory()
    data["free"] = runtime.freeMemory()
    data["used"] = used

    return data
}

fun getAvailableExternalMemorySize(): Long {
    try {
        if (externalMemoryAvailable()) {
            val path = Environment.getExternalStorageDirectory()
            val stat = StatFs(path.path)
            val blockSize = stat.blockSizeLong
            val availableBlocks = stat.availableBlocksLong
            // Bytes the app can use, from available blocks times block size; for example, 1,000
            // blocks of 4,096 bytes give 4,096,000.
            return availableBlocks * blockSize
        }
    } catch (e: Throwable) {
    }
    // -1 marks both an unmounted volume and any error thrown while reading it, so callers cannot
    // tell these cases apart.
    return -1
}

fun getAvailableInternalMemorySize(): Long {
    // Unlike the external readers there is no catch here, so a StatFs failure reaches the caller.
    val path = Environment.getDataDirectory()
    val stat  = StatFs(path.path)
    val blockSize = stat.blockSizeLong
    val availableBlocks = stat.availableBlocksLong
    return availableBlocks * blockSize
}

fun Context.getDeviceMemoryInfo(): HashMap<String, Long> {
    val data: HashMap<String, Long> = HashMap<String, Long>()
    val mi = ActivityManager.MemoryInfo()
    // The system fills mi in place, and total and avail describe device-wide RAM in bytes, not
    // this app's share.
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    activityManager.getMemoryInfo(mi)
    data["total"] = mi.totalMem
    data["avail"] = mi.availMem
    return data
}

fun getTotalExternalMemorySize(): Long {
    try {
        if (externalMemoryAvailable()) {
            val path = Environment.getExternalStorageDirectory()
            val stat  = StatFs(path.path)
            val blockSize = stat.blockSizeLong
            val totalBlocks = stat.blockCountLong
            // Uses the block count rather than the available blocks, so this is the volume's full
            // capacity; it gives the same -1 result as the available-size reader.
            return totalBlocks * blockSize
        }
    } catch (e: Throwable) {
    }
    return -1
}


fun getTotalInternalMemorySize(): Long {
    val path = Environment.getDataDirectory()
    val stat  = StatFs(path.path)
    val blockSize = stat.blockSizeLong
    val totalBlocks = stat.blockCountLong
    // Full capacity of the data partition in bytes, with no error handling.
    return totalBlocks * blockSize
}

// Builder that uses the platform's default certificate and host name checks.
fun getDefaultTrustOkHttpClient(): OkHttpClient.Builder? {

    try {

        val trustManagerFactory: TrustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the system's default trusted certificates.
        trustManagerFactory.init(null as KeyStore?)
        // first() throws when no X509 manager is present, and that exception is wrapped below like
        // the others.
        val trustManager: X509TrustManager = trustManagerFactory.trustManagers
            .filterIsInstance<X509TrustManager>()
            .first()
        val sslContext: SSLContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
        val sslSocketFactory: SSLSocketFactory = sslContext.getSocketFactory()
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        // The socket factory and its trust manager are passed together so OkHttp can use that
        // manager for certificate checks.
        builder.sslSocketFactory(sslSocketFactory, trustManager)

        // Returns a builder rather than a client, so callers can add their own settings before
        // build().
        return builder

    } catch (e: Exception) {

        // Every failure is rethrown unchecked, so the nullable return type never actually yields
        // null.
        throw RuntimeException(e)
    }

}

@SuppressLint("QueryPermissionsNeeded")
@Suppress("DEPRECATION")
fun Context.packageExists(targetPackage: String): Boolean {
    val packages: List<ApplicationInfo>
    val pm: PackageManager = getPackageManager()
    // Flag 0 asks for no extra metadata; the loop is a linear scan that stops at the first exact
    // name match, and an empty list gives false.
    packages = pm.getInstalledApplications(0)
    for (packageInfo in packages) {
        if (packageInfo.packageName == targetPackage) {
            return true
        }
    }
    return false
}

fun String.truncate(limit: Int): String {
    // Keeps at most limit characters, so "abcdef".truncate(3) gives "abc" and "ab".truncate(3)
    // returns "ab"; a negative limit makes substring throw.
    val truncated = if (length >= limit) substring(0, limit) else this
    return truncated
}
