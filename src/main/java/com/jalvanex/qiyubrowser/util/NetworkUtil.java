/*
 * Static network helpers. uploadFile streams one file as a multipart POST and returns the response
 * body as text. getHost adds a default scheme before parsing, and getIpAddress walks the device's
 * network interfaces.
 */
package com.jalvanex.qiyubrowser.util;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;

public class NetworkUtil {

    /**
     * Made once when the class loads and reused by every upload; the Content-Type header and the
     * markers in the body must carry this same value.
     */
    private static final String boundary = "----QiyuFormBoundary" + System.currentTimeMillis();

    /**
     * Posts the file as a multipart form field "file" and returns the response body, or "" when the
     * upload fails.
     */
    public static String uploadFile(String url, int timeout, String filePath) {
        HttpURLConnection connection = null;
        try {
            File file = new File(filePath);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.writeBytes("--" + boundary + "\r\n");
            // Encoded as UTF-8 bytes because writeBytes keeps only the low byte of each char,
            // which would garble non-ASCII file names.
            out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n")
                    .getBytes("UTF-8"));
            out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4 KB chunks, so the whole file is never held in memory.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The leading CRLF ends the file part, and the trailing "--" marks it as the last
            // part.
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.flush();
            out.close();

            // Any status other than 200 returns "", the same as an exception, so callers cannot
            // tell an empty body from a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reuses the upload buffer to collect the response.
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Host of the URL ("http://" is assumed when it has no scheme), or null when it has none.
     */
    public static String getHost(String url) {
        if (url == null) {
            return null;
        }
        if (!DensityUtil.hasScheme(url)) {
            url = "http://" + url;
        }
        return Uri.parse(url).getHost();
    }

    /**
     * The device's first IPv4 address that is not a loopback, or "" when there is none.
     */
    public static String getIpAddress(Context cxt) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 and loopback addresses are skipped, and the first match in enumeration
                    // order wins.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A socket error is logged and falls through to return "".
            e.printStackTrace();
        }
        return "";
    }
}
