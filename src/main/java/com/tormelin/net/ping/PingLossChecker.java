/*
 * Measures packet loss to a host by pinging it twice and summing the two loss percentages,
 * reporting a figure only when the sum reaches 40.
 */
package com.tormelin.net.ping;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.AppUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingLossChecker {
    private String[] parseOutput(final String host) {
        String domain = AppUtils.extractDomain(host);

        String output = AppUtils.pingHost(domain, 5);
        String remoteIp = PingParser.extractHost(output);

        float percentage = 100.0F;
        // Finds "received, N% packet loss," and strips both fixed parts to leave N, e.g.
        // "received, 20% packet loss," gives 20; no match or a bad number keeps 100.
        Pattern pattern = Pattern.compile(PingParser.RECEIVED_LOSS_PATTERN);
        Matcher matcher = pattern.matcher(output);
        if (matcher.find()) {
            String group = matcher.group();
            try {
                percentage = Float.valueOf(group.replace(PingParser.LOSS_SUFFIX, "").replace(PingParser.RECEIVED_SUFFIX, "").trim());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            Logger.d("group:" + group);
        }
        return new String[]{domain, remoteIp, String.valueOf(percentage)};

    }

    public String[] ping(final String host) throws IOException {
        String[] parseResult = this.parseOutput(host);

        float firstPercentage = Float.valueOf(parseResult[2]);

        Float secondPercentage = Float.valueOf(this.parseOutput(host)[2]);


        // Sums the two runs, then caps at 100; e.g. 20 + 30 prints "50.0%", two failed runs give
        // 200 and print "100.0%", and 10 + 20 gives "".
        firstPercentage += secondPercentage;

        String resultPercentage = "";
        if (firstPercentage >= 40) {
            firstPercentage = Math.min(firstPercentage, 100);
            resultPercentage = firstPercentage + "%";
        }


        // Domain and remote IP come from the first run only.
        return new String[]{parseResult[0], parseResult[1], resultPercentage};
    }
}
