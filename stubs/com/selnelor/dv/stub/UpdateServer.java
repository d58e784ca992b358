/*
 * Stand-in for the outside hosts of the action camera's update code: the two app-store pages that
 * updateapp/UpdateManager reads (first form: a script object with 'downloadUrl', second form: an
 * element with data_package/data_url) and the firmware server that updateapp/UpgradeManager reads
 * (<base>/firmware/info.json and the files beside it). A plain HTTP/1.1 server on 127.0.0.1 with an
 * ephemeral port; it keeps the published APK and a folder of firmware files and answers from them.
 * The code's addresses are settings (UpdateManager/UpgradeManager static fields) pointed at baseUrl().
 */
package com.selnelor.dv.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;

public class UpdateServer {
    private final File firmwareDir;
    private ServerSocket server;
    private volatile String apkName;
    private volatile byte[] apkData;
    /** Which store pages list the app; an unlisted page carries no download link. */
    public volatile boolean onFirstStore = true;
    public volatile boolean onSecondStore = true;
    /** Package marker the second store page carries next to the link. */
    public volatile String listedPackage = "";

    public UpdateServer(File firmwareDir) {
        this.firmwareDir = firmwareDir;
        firmwareDir.mkdirs();
    }

    public int start() throws IOException {
        server = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread("update-server") {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        new Thread("update-server-conn") {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    /** Publishes an APK; both store pages then link to it. */
    public void publishApk(String fileName, byte[] data) {
        apkData = data;
        apkName = fileName;
    }

    /** Puts a file on the firmware server. */
    public void addFirmwareFile(String name, byte[] data) throws IOException {
        Files.write(new File(firmwareDir, name).toPath(), data);
    }

    private String apkUrl() {
        return apkName == null ? null : baseUrl() + "/apk/" + apkName;
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line = in.readLine();
            if (line == null) return;
            String[] parts = line.split(" ");
            String path = parts.length > 1 ? parts[1] : "/";
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                // headers are not needed
            }
            OutputStream out = s.getOutputStream();
            String url = apkUrl();
            if (path.startsWith("/detail/")) {
                String obj = onFirstStore && url != null ? "{'sid': 1,'downloadUrl': '" + url + "'}" : "{'sid': 1}";
                send(out, 200, "text/html", ("<html><head><script>\nvar detail = " + obj + ";\n</script></head></html>\n").getBytes("UTF-8"));
            } else if (path.startsWith("/soft/item")) {
                String el = onSecondStore && url != null
                        ? "<div class=\"app\" data_name=\"app\" data_package=\"" + listedPackage + "\" data_url=\"" + url + "\">"
                        : "<div class=\"app\">";
                send(out, 200, "text/html", ("<html><body>\n" + el + "</div>\n</body></html>\n").getBytes("UTF-8"));
            } else if (path.startsWith("/apk/") && apkName != null && path.substring(5).equals(apkName)) {
                send(out, 200, "application/vnd.android.package-archive", apkData);
            } else if (path.equals("/firmware/info.json")) {
                String[] names = firmwareDir.list();
                if (names == null) names = new String[0];
                Arrays.sort(names);
                StringBuilder sb = new StringBuilder("[");
                for (int i = 0; i < names.length; i++) {
                    sb.append(i == 0 ? "" : ",").append("{\"name\":\"").append(names[i]).append("\"}");
                }
                send(out, 200, "application/json", sb.append("]").toString().getBytes("UTF-8"));
            } else if (path.startsWith("/firmware/")
                    && new File(firmwareDir, URLDecoder.decode(path.substring(10), "UTF-8")).isFile()) {
                File f = new File(firmwareDir, URLDecoder.decode(path.substring(10), "UTF-8"));
                send(out, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
            } else {
                send(out, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (IOException ignored) {
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }
}
