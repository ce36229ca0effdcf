/*
 * Traces the route to a host by running the system ping with one packet and a rising TTL,
 * recording the replying hop for each TTL. pingInto drives the trace recursively, execPing runs
 * one probe and sets lastHost and lastTimeMs, and parseHost and parseTime read its text. ttl,
 * lastHost and results live in the instance and are not reset when a trace ends normally.
 */
package com.tormelin.net.ping;

import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.PingResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Pinger {
    private int ttl = 1;
    private String lastHost = "";
    /**
     * Milliseconds from process start to the last line containing "From" or "from"; a probe with
     * no such line keeps the previous value.
     */
    private float lastTimeMs;
    private List<PingResult> results = new ArrayList<PingResult>();
    private int maxCount = PingParser.DEFAULT_MAX_TTL;

    private String execPing(final String host) throws IOException {
        String linesep = "\n";
        String command = String.format(Locale.US, "/system/bin/ping"
                + " -c 1" + " -t %d ", ttl);
        long begin = System.nanoTime();
        // Runtime.exec(String) splits the command on whitespace, so the host becomes a separate
        // argument.
        Process p = Runtime.getRuntime().exec(command + host);
        BufferedReader is = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line = null;
        String output = "";
        while ((line = is.readLine()) != null) {
            output += line + linesep;
            if (line.contains(PingParser.FROM_KEY)
                    || line.contains(PingParser.FROM_LOWER)) {
                long end = System.nanoTime();
                lastTimeMs = (end - begin) / 1e6f;
            }
        }
        p.destroy();

        // Each line is stored with a trailing newline, which parseHost relies on; empty output
        // throws, so pingInto records no hop for this TTL.
        if (output.equals("")) {
            throw new IllegalArgumentException();
        }

        // Only the first probe sets lastHost, from the header's parenthesized address; it marks
        // the destination that ends the trace.
        if (ttl == 1) {
            lastHost = PingParser.extractHost(output);
        }

        return output;
    }

    private String parseHost(final String data) {
        String result;
        if (data.contains("From")) {
            String tmp = data.substring(data.indexOf("From") + 5);

            if (tmp.contains("(")) {
                // address in parentheses
                result = tmp.substring(tmp.indexOf("(") + 1, tmp.indexOf(")"));
            } else {
                // address ends at ':' or at a space
                result = tmp.substring(0, tmp.indexOf("\n"));
                if (result.contains(":")) {
                    result = result.substring(0, result.indexOf(":"));
                } else {
                    result = result.substring(0, result.indexOf(" "));
                }
            }
        } else if (data.contains(PingParser.FULL_LOSS)) {
            // no "From" line and full loss: the hop did not answer
            result = "*";
        } else {
            // Otherwise the host is the address taken from the header's parentheses.
            result = data.substring(data.indexOf("(") + 1, data.indexOf(")"));
        }

        return result;
    }

    private String parseTime(final String data) {
        String result;
        if (data.contains(PingParser.TIME_PREFIX)) {
            // Adds 5, the length of "time=", and stops at the next space, so "time=12.3 ms" gives
            // "12.3".
            String tmp = data.substring(data.indexOf(PingParser.TIME_PREFIX) + 5);
            result = tmp.substring(0, tmp.indexOf(" "));
        } else {
            result = "0";
        }

        return result;
    }

    public void pingInto(final String host,
                         final StringBuffer output) {
        String domain = AppUtils.extractDomain(host);

        try {
            PingResult pr = null;

            String pingReply = this.execPing(domain);
            // A fully lost probe with no "exceed" text keeps the measured lastTimeMs; otherwise
            // the parsed time= value is used only at maxCount.
            if (pingReply.contains(PingParser.FULL_LOSS) && !pingReply.contains(PingParser.EXCEED_KEY)) {
                pr = new PingResult(parseHost(pingReply), 0F, lastTimeMs);

            } else {
                pr = new PingResult(parseHost(pingReply), 0F,
                        ttl == maxCount ? Float.parseFloat(parseTime(pingReply)) : lastTimeMs);
            }

            results.add(pr);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (results.size() > 0) {
            // Reaching the destination below maxCount drops that hop and re-probes once at
            // maxCount, so the final entry uses the reply's time= value; e.g. with maxCount 30 and
            // the destination at hop 3, hops 1 and 2 are kept, then TTL 30 adds the destination
            // and the list is written.
            if (results.get(results.size() - 1).host.equals(lastHost)) {
                if (ttl < maxCount) {
                    ttl = maxCount;
                    results.remove(results.size() - 1);
                    this.pingInto(host, output);
                    return;
                } else {
                    for (PingResult pr : results) {
                        output.append(pr.host);
                        output.append("\n");
                    }

                    // reach to the end
                    if (ttl == maxCount) {
                        return;
                    } else {
                        // Runs only when ttl exceeds maxCount: appends a blank line, resets the
                        // trace state and restarts from TTL 1.
                        output.append("\n");
                        ttl = 1;
                        lastHost = "";
                        lastTimeMs = 0;
                        if (results != null) {
                            results.clear();
                        }

                        this.pingInto(host, output);
                        return;
                    }
                }
            }
        }

        // Otherwise the TTL rises by one and the method recurses, up to maxCount levels deep. If
        // the destination never matches, the hops found are appended at maxCount.
        if (ttl < maxCount) {
            // explicitly increase one
            ++ttl;

            this.pingInto(host, output);
        } else {
            for (PingResult pr : results) {
                output.append(pr.host);
                output.append("\n");
            }
        }
    }

    public Pinger() {
        this(PingParser.DEFAULT_MAX_TTL);
    }

    public Pinger(int maxTtl) {
        maxCount = maxTtl;
    }

}
