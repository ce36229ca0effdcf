/*
 * Collects network details through static, independent methods: DNS servers from system
 * properties, a public IP and its origin text scraped from a web page, local and Wi-Fi addresses,
 * an HTTP probe's response code and latency, and a hop list from Pinger. Most failures are printed
 * and turned into empty, null or code results. The two labels are read from resources once, when
 * the class initializes.
 */
package com.tormelin.net.ping;

import android.net.wifi.WifiManager;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.ui.util.ResourceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import c.e.b.a.f_2;

public class NetworkInfo2 {
    /**
     * Text markers searched for in the fetched page; the value sought is whatever follows each
     * marker on its line.
     */
    private static final String ipLabel = ResourceUtil.getString(R.string.IP_is);
    private static final String fromLabel = ResourceUtil.getString(R.string.come_from);

    public static String getDnsServers() {
        String szDns = "";
        Class<?> SystemProperties = null;
        Method get = null;

        List<String> lstDns = null;
        try {
            SystemProperties = Class.forName("android.os.SystemProperties");
            // SystemProperties is hidden from the SDK, so its static get(String) is reached by
            // reflection; the class object is passed as the receiver, which a static invoke
            // ignores.
            get = SystemProperties.getMethod("get",
                    String.class);
            lstDns = new ArrayList<String>();
            String[] dnsArray = {"net.dns1", "net.dns2", "net.dns3", "net.dns4"};
            for (String dnsitem : dnsArray) {
                String dns = (String) get.invoke(SystemProperties, dnsitem);
                // Skips null, empty and repeated values, so the list holds each server once in
                // property order.
                if (dns != null && !"".equals(dns) && !lstDns.contains(dns)) {
                    lstDns.add(dns);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        if (null != lstDns && lstDns.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // Joins in reverse property order with commas, then drops the trailing comma; e.g.
            // dns1=A and dns2=B give "B,A". An empty list or a reflection failure yields "".
            for (int i = lstDns.size() - 1; i >= 0; --i) {
                sb.append(lstDns.get(i));
                sb.append(",");
            }
            sb.setLength(sb.length() - 1);
            szDns = sb.toString();
        }

        return szDns;
    }

    public static String[] fetchIpInfo() {
        String ip = "";
        String ipFrom = "";
        InputStream in = null;
        String urlStr = "http://www.1356789.com/";
        try {

            URL url = new URL(urlStr);
            URLConnection urlCon = url.openConnection();
            // Both timeouts are 5000 ms, so an unreachable page fails within a bounded time.
            urlCon.setConnectTimeout(5000);
            urlCon.setReadTimeout(5000);
            in = urlCon.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in, Charset.forName("UTF-8")));
            String line;


            // Each value is the rest of the line after its label, untrimmed; the loop stops once
            // both are non-empty, and until then a later line with the same label overwrites the
            // earlier value.
            while ((line = reader.readLine()) != null) {

                if (line.contains(ipLabel)) {
                    ip = line.substring(line.indexOf(ipLabel)
                            + ipLabel.length());
                    if (!StringUtil.isEmpty(ipFrom)) {
                        break;
                    }
                }

                if (line.contains(fromLabel)) {
                    ipFrom = line.substring(line.indexOf(fromLabel)
                            + fromLabel.length());
                    if (!StringUtil.isEmpty(ip)) {
                        break;
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        } finally {

            try {
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new String[]{ip, ipFrom};
    }

    public static byte[] toIpv4Bytes(Inet6Address primaryIp)
            throws IllegalArgumentException {
        byte[] ipv6 = primaryIp.getAddress();
        return new byte[]{ipv6[12], ipv6[13], ipv6[14], ipv6[15]};
    }

    /**
     * Returns the host address of the first non-loopback address found, in interface enumeration
     * order, so it may be IPv6 text; null when none exists or enumeration fails.
     */
    private static String findLocalIp() {
        Enumeration<NetworkInterface> infos;

        try {
            infos = NetworkInterface.getNetworkInterfaces();

            while (infos.hasMoreElements()) {
                NetworkInterface niFace = infos.nextElement();
                Enumeration<InetAddress> enumIpAddr = niFace.getInetAddresses();

                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    byte[] ip;
                    if (!inetAddress.isLoopbackAddress()) {
                        ip = inetAddress.getAddress();
                        // The four-byte conversion only feeds the debug log; the returned string
                        // still comes from the original address.
                        if (inetAddress instanceof Inet6Address) {
                            ip = toIpv4Bytes((Inet6Address) inetAddress);
                            String addrStr = new String(ip);
                            Logger.d(addrStr);
                        }

                        return inetAddress.getHostAddress();
                    }
                }
            }

        } catch (SocketException ex) {

            Logger.d("WifiPreference IpAddress" + ex.toString());
        }
        return null;
    }

    public static String getWifiIp() {
        WifiManager wm = (WifiManager) ApplicationInit.appContext.getSystemService("wifi");
        // WifiManager reports the address as an int with the first octet in the low byte, which
        // formatIpv4 prints first.
        int ip = wm.getConnectionInfo().getIpAddress();
        return formatIpv4(ip);
    }

    public static String getLocalIp() {
        return findLocalIp();
    }

    /**
     * @param url
     * @return the response code and the time used in milliseconds;
     * the code is 2, 3 or 4 when the request fails.
     */
    public static int[] probeUrl(String url) {
        // Slot 0 holds the response or failure code, slot 1 the elapsed milliseconds, measured
        // from before connecting until after disconnect, so failures are timed too.
        int[] codeAndTime = new int[2];
        Calendar current_calendar = Calendar.getInstance();
        long current = current_calendar.getTimeInMillis();
        HttpURLConnection hconn = null;
        try {
            URL durl = new URL(url);
            hconn = (HttpURLConnection) durl.openConnection();
            f_2.b(url, hconn);
            hconn.setConnectTimeout(5000);
            hconn.setReadTimeout(5000);
            hconn.setRequestMethod("GET");
            hconn.connect();
            codeAndTime[0] = hconn.getResponseCode();
        } catch (MalformedURLException e) {
            codeAndTime[0] = 2;
            e.printStackTrace();
        } catch (ProtocolException e) {
            codeAndTime[0] = 3;
            e.printStackTrace();
        } catch (IOException e) {
            codeAndTime[0] = 4;
            e.printStackTrace();
        } finally {
            if (hconn != null) {
                hconn.disconnect();
            }
        }
        Calendar finish_calendar = Calendar.getInstance();
        long timeUsed = finish_calendar.getTimeInMillis() - current;
        codeAndTime[1] = (int) timeUsed;
        return codeAndTime;
    }

    public static String pingHost(String host) throws IOException {
        StringBuffer output = new StringBuffer();
        // A fresh Pinger per call starts its hop state at TTL 1; the result is one hop address per
        // line.
        new Pinger().pingInto(host, output);
        return output.toString();
    }

    private static String formatIpv4(long ip) {
        // Shifts run before the mask, so each term is one octet; masking keeps 0–255 even when a
        // negative int is sign-extended, e.g. 0x0501A8C0 prints 192.168.1.5.
        return String.format("%d.%d.%d.%d", ip & 255,
                ip >> 8 & 255,
                ip >> 16 & 255,
                ip >> 24 & 255);
    }


}
