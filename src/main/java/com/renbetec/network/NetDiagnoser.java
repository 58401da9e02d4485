/*
 * Runs a one-at-a-time network diagnosis of a host through LDNetDiagnoService and reduces its text
 * log to labelled sections. diagnose records the requested host in static state and, when no run
 * is active, sets running and calls traceTask on the caller's thread. traceTask copies the host
 * into diagnoHost and starts the service with this object as listener. When the service reports
 * the full log, OnNetDiagnoFinished clears running, slices the log at marker strings into host,
 * diagnosed-host, TCP and traceroute parts, and compacts each with cleanText. It then logs them as
 * an ordered map.
 */
package com.renbetec.network;

import android.text.TextUtils;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.app.HuobiApplication;
import com.renbetec.app.device.DeviceInfo;
import com.renbetec.baselib.util.Logger;
import com.netease.LDNetDiagnoService.LDNetDiagnoListener;
import com.netease.LDNetDiagnoService.LDNetDiagnoService;

import java.util.LinkedHashMap;
import java.util.Map;

public class NetDiagnoser implements LDNetDiagnoListener {

    /**
     * Last host passed to diagnose. It is stored even when a run is already active, so a later
     * call with that same host is skipped.
     */
    private static String host;
    private static boolean running = false;
    // 本次诊断所用的域名
    private static String diagnoHost;

    // 当前域名，用于诊断该域名
    static String getHost() {
        return NetDiagnoser.host;
    }

    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile NetDiagnoser instance = null;

    private NetDiagnoser() {

    }

    public static NetDiagnoser getInstance() {
        if (instance == null) {
            synchronized (NetDiagnoser.class) {
                if (instance == null) {
                    instance = new NetDiagnoser();
                }
            }
        }

        return instance;
    }

    public void diagnose(String host) {
        // A null or empty stored host counts as different, so the first call always reaches the
        // running check.
        if (TextUtils.isEmpty(NetDiagnoser.host) || !NetDiagnoser.host.equals(host)) {
            NetDiagnoser.host = host;
            // While a run is active the new host is recorded but no second run starts.
            if (!NetDiagnoser.running) {
                // running stays true until OnNetDiagnoFinished or a failed start clears it.
                NetDiagnoser.running = !NetDiagnoser.running;
                traceTask.run();
            }

        }
    }


    /**
     * Runs on the caller's thread. The host is read when the service is built. Exceptions while
     * building or starting the service are logged and end the run.
     */
    public Runnable traceTask = new Runnable() {
        @Override
        public void run() {
            Logger.info("TraceTask", "start LDNetDiagnoService ");
            try {
                // Snapshots the host so the finished callback strips the same host text the
                // service was given, even if diagnose changes host in the meantime.
                NetDiagnoser.diagnoHost = NetDiagnoser.this.getHost();
                // The last argument makes this object the listener, which is how
                // OnNetDiagnoFinished and OnNetDiagnoUpdated get called.
                final LDNetDiagnoService diagnoService = new LDNetDiagnoService(HuobiApplication.getInstance2(),
                        String.valueOf(20001), HuobiApplication.getInstance2().getResources().getString(R.string.huobi_app_name),
                        "2.0.1", AccountHelper.getInstance().getUserId(),
                        DeviceInfo.getHashedDeviceId(), NetDiagnoser.diagnoHost,
                        "", "", "", "", NetDiagnoser.this);
                // 开启TraceRoute
                diagnoService.setIfUseJNICTrace(true);
                // 开始诊断
                diagnoService.execute();
            } catch (Exception e) {
                Logger.info("TraceTask", e.toString());
                NetDiagnoser.running = false;
            }
        }
    };


    @Override
    public void OnNetDiagnoFinished(String allLogInfo) {
        // Cleared first, so a new diagnose call can start even if the parsing below throws.
        NetDiagnoser.running = false;
        // Each index is -1 when its marker is missing. The branches below end each section at the
        // next marker that is present.
        int hostIndex = allLogInfo.indexOf("诊断域名");
        int tcpIndex = allLogInfo.indexOf("开始TCP连接测试...");
        int tracerouteIndex = allLogInfo.indexOf("开始traceroute...");
        String hostInfo = null;
        String diagnoHostInfo = null;
        String tcpInfo = null;
        String tracerouteInfo = null;

        Map<String, String> props = new LinkedHashMap<>();

        // For a log of "A", the host marker with host text, then "B", the TCP marker, "C", the
        // traceroute marker and "D": hostInfo is "A", and diagnoHostInfo runs from the host marker
        // up to the TCP marker. tcpInfo runs up to the traceroute marker, and tracerouteInfo runs
        // to the end.
        if (hostIndex != -1) {
            hostInfo = allLogInfo.substring(0, hostIndex);
            if (tcpIndex != -1) {
                diagnoHostInfo = allLogInfo.substring(hostIndex, tcpIndex);
            } else if (tracerouteIndex != -1) {
                diagnoHostInfo = allLogInfo.substring(hostIndex, tracerouteIndex);
            } else {
                diagnoHostInfo = allLogInfo.substring(hostIndex);
            }
        } else if (tcpIndex != -1) {
            hostInfo = allLogInfo.substring(0, tcpIndex);
        } else if (tracerouteIndex != -1) {
            hostInfo = allLogInfo.substring(0, tracerouteIndex);
        } else {
            hostInfo = allLogInfo;
        }

        if (tcpIndex != -1) {
            if (tracerouteIndex != -1) {
                tcpInfo = allLogInfo.substring(tcpIndex, tracerouteIndex);
            } else {
                tcpInfo = allLogInfo.substring(tcpIndex);
            }
        }

        if (tracerouteIndex != -1) {
            tracerouteInfo = allLogInfo.substring(tracerouteIndex);
        }
        if (!TextUtils.isEmpty(hostInfo)) {
            // Keeps hostInfo only from the first occurrence of the marker searched for here,
            // dropping the text before it.
            props.put("APP_TRACEROUTE_HOST_DETAIL_INFO", cleanText(hostInfo.substring(hostInfo.indexOf("机器ID"))));
        }

        if (!TextUtils.isEmpty(diagnoHostInfo)) {
            // Drops the "诊断域名 " prefix plus the diagnosed host by length. For a 10-character host
            // that is 5 + 10 = 15 characters.
            props.put("APP_TRACEROUTE_HOST_DETAIL_DIAGNO_HOST", cleanText(diagnoHostInfo.substring(("诊断域名 " + diagnoHost).length())));
        }

        if (tcpInfo != null) {
            if (!TextUtils.isEmpty(tcpInfo)) {
                // cleanText has already removed spaces, so the phrase is matched in its spaceless
                // form.
                props.put("APP_TRACEROUTE_HOST_DETAIL_TCPIP_CONNECTION", cleanText(tcpInfo.substring("开始TCP连接测试...".length())).replace(",Connecttohost:", "host:"));
            }
        }

        if (tracerouteInfo != null) {
            if (!TextUtils.isEmpty(tracerouteInfo)) {
                int len = "开始traceroute...".length();
                // The section ends at the end-of-diagnosis marker. The text between the start
                // marker and that point is compacted before the two replacements.
                int end = tracerouteInfo.indexOf("网络诊断结束");
                String clean = cleanText(tracerouteInfo.substring(len, end));
                tracerouteInfo = clean.replace(",1?:[LOCALHOST]", "").replace("**********", "*");

                int len2 = tracerouteInfo.length();
                // Splits at 200 characters. A 450-character result gives a 200-character first
                // entry and a 250-character second one, and the second is not split further.
                if (len2 > 200) {
                    String piece1 = tracerouteInfo.substring(0, 200);
                    String piece2 = tracerouteInfo.substring(200);

                    props.put("APP_TRACEROUTE_HOST_DETAIL_TRACEROUTE", piece1);
                    props.put("APP_TRACEROUTE_HOST_DETAIL_TRACEROUTE_2", piece2);
                } else {
                    props.put("APP_TRACEROUTE_HOST_DETAIL_TRACEROUTE", tracerouteInfo);
                }

            }
        }

        // Added last. LinkedHashMap keeps insertion order, so the logged map lists the sections in
        // log order, followed by the host.
        props.put("APP_HOST", diagnoHost);

        Logger.info("TraceTask", "OnNetDiagnoFinished,log:" + allLogInfo);
        Logger.info("TraceTask", "OnNetDiagnoFinished,log:" + props.toString());
    }

    private String cleanText(String text) {
        // Order matters: the long run of spaces becomes ">" before single spaces are stripped, or
        // it would vanish. Newlines become commas, tabs and "..." are removed, and null yields an
        // empty string.
        return text != null ? text.replace("\n", ",")
                .replace("\t", "")
                .replace("                        ", ">")
                .replace(" ", "")
                .replace("...", "") : "";
    }

    @Override
    public void OnNetDiagnoUpdated(String log) {
    }


}
