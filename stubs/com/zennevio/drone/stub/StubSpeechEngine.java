/*
 * Each start() runs one recognition session on its own daemon thread, and the session calls the
 * listener from that thread. Sessions and release() share the engine's lock and a per-session
 * cancelled flag. A report is made only while holding that lock and only if the flag is unset, so
 * once start or release has returned, the replaced session makes no further callback. The grammar
 * is expanded up front into a flat phrase list: each rule alternative becomes the cross product of
 * its tokens, and an alternative that reaches a reference more than eight levels below the start
 * rule yields no phrase. The utterance queue is static, so every engine in the process polls the
 * same microphone, every 20 ms until the deadline.
 */
package com.zennevio.drone.stub;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Stand-in for the offline speech-recognition engine (a vendor SDK no registry serves) behind
 * speech.error.SpeechRecognizer. The phone's microphone is modelled by say(text): each call is one
 * utterance. A session (start) loads the grammar named by the parameter "grammar"
 * ("assets:/name", plain text: !slot, !start, "<rule>: a | b <ref>;") and the slot words of
 * "slot-data", reports ready, waits for an utterance ("vad.endpoint-timeout" ms, else silenceTimeoutMs),
 * then reports speech begin/end, recognizing, and the longest grammar phrase found in the
 * utterance, or an error code: 5 grammar not loadable, 6 no speech, 7 no phrase matched,
 * 9 no RECORD_AUDIO permission. A new start cancels the running session; release() ends all.
 */
public class StubSpeechEngine {
    public interface Listener {
        void onReady();
        void onSpeechBegin();
        void onSpeechEnd();
        void onRecognizing();
        void onResult(String text);
        void onError(int errorCode);
    }

    private static final LinkedBlockingDeque<String> MICROPHONE = new LinkedBlockingDeque<>();

    /** One utterance heard by the phone's microphone ("" = silence). */
    public static void say(String text) {
        MICROPHONE.offer(text);
    }

    public static void clearMicrophone() {
        MICROPHONE.clear();
    }

    /** How long a session waits for speech when "vad.endpoint-timeout" is not given. */
    public static long silenceTimeoutMs = 6000;

    private final Context context;
    private final Listener listener;
    private Session current;
    private boolean released;

    public StubSpeechEngine(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public synchronized void start(Map<String, Object> params) {
        if (released) return;
        if (current != null) current.cancelled = true;
        current = new Session(new HashMap<>(params));
        Thread t = new Thread(current, "speech-engine");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void release() {
        released = true;
        if (current != null) current.cancelled = true;
        current = null;
    }

    private class Session implements Runnable {
        final Map<String, Object> params;
        volatile boolean cancelled;

        Session(Map<String, Object> params) {
            this.params = params;
        }

        /** Runs the call unless this session was cancelled; false once cancelled. */
        private boolean report(Runnable call) {
            synchronized (StubSpeechEngine.this) {
                if (cancelled) return false;
                call.run();
                return true;
            }
        }

        private void error(final int code) {
            report(new Runnable() { public void run() { listener.onError(code); } });
        }

        public void run() {
            if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                error(9);
                return;
            }
            List<String> phrases;
            try {
                phrases = loadGrammar();
            } catch (Exception e) {
                error(5);
                return;
            }
            if (!report(new Runnable() { public void run() { listener.onReady(); } })) return;
            long timeout = silenceTimeoutMs;
            if (params.get("vad.endpoint-timeout") != null) {
                timeout = Long.parseLong(String.valueOf(params.get("vad.endpoint-timeout")));
            }
            long end = System.currentTimeMillis() + timeout;
            try {
                while (System.currentTimeMillis() < end) {
                    // an utterance is taken and answered in one step, so a new start cannot lose it
                    synchronized (StubSpeechEngine.this) {
                        if (cancelled) return;
                        String heard = MICROPHONE.poll();
                        if (heard != null) {
                            answer(phrases, heard);
                            return;
                        }
                    }
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                return;
            }
            error(6);
        }

        private void answer(List<String> phrases, String heard) {
            if (heard.trim().isEmpty()) {
                listener.onError(6);
                return;
            }
            listener.onSpeechBegin();
            listener.onSpeechEnd();
            listener.onRecognizing();
            String result = match(phrases, heard);
            if (result == null) {
                listener.onError(7);
            } else {
                listener.onResult(result);
            }
        }

        private List<String> loadGrammar() throws Exception {
            String name = String.valueOf(params.get("grammar"));
            if (!name.startsWith("assets:/")) throw new IllegalArgumentException(name);
            InputStream in = context.getAssets().open(name.substring("assets:/".length()));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            Map<String, List<List<String>>> rules = new HashMap<>();
            Map<String, List<String>> slots = new HashMap<>();
            String start = null;
            StringBuilder text = new StringBuilder();
            for (String line : out.toString("UTF-8").split("\n")) {
                if (!line.trim().startsWith("#")) text.append(line).append('\n');
            }
            for (String stmt : text.toString().split(";")) {
                stmt = stmt.trim();
                if (stmt.startsWith("!slot")) {
                    slots.put(stmt.substring(5).trim(), new ArrayList<String>());
                } else if (stmt.startsWith("!start")) {
                    start = stmt.substring(6).trim();
                } else if (stmt.contains(":")) {
                    List<List<String>> alts = new ArrayList<>();
                    for (String alt : stmt.substring(stmt.indexOf(':') + 1).split("\\|")) {
                        List<String> seq = new ArrayList<>();
                        for (String tok : alt.trim().split("(?=<)|(?<=>)")) {
                            if (!tok.trim().isEmpty()) seq.add(tok.trim());
                        }
                        alts.add(seq);
                    }
                    rules.put(stmt.substring(0, stmt.indexOf(':')).trim(), alts);
                }
            }
            Object data = params.get("slot-data");
            if (data != null) {
                JSONObject json = data instanceof JSONObject ? (JSONObject) data : new JSONObject(String.valueOf(data));
                for (String slot : slots.keySet()) {
                    JSONArray words = json.optJSONArray(slot.substring(1, slot.length() - 1));
                    for (int i = 0; words != null && i < words.length(); i++) slots.get(slot).add(words.getString(i));
                }
            }
            if (start == null) throw new IllegalArgumentException("no !start");
            return new ArrayList<>(expand(start, rules, slots, 0));
        }

        private Set<String> expand(String ref, Map<String, List<List<String>>> rules, Map<String, List<String>> slots, int depth) {
            Set<String> out = new LinkedHashSet<>();
            if (depth > 8) return out;
            if (slots.containsKey(ref)) out.addAll(slots.get(ref));
            if (!rules.containsKey(ref)) return out;
            for (List<String> seq : rules.get(ref)) {
                Set<String> acc = new LinkedHashSet<>();
                acc.add("");
                for (String tok : seq) {
                    Set<String> parts = tok.startsWith("<") ? expand(tok, rules, slots, depth + 1) : java.util.Collections.singleton(tok);
                    Set<String> next = new LinkedHashSet<>();
                    for (String a : acc) for (String p : parts) next.add((a + " " + p).trim());
                    acc = next;
                }
                out.addAll(acc);
            }
            return out;
        }

        /** The longest phrase that occurs in the utterance (case and spacing ignored), earliest first. */
        private String match(List<String> phrases, String heard) {
            String h = " " + heard.toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").trim() + " ";
            String best = null;
            int bestAt = Integer.MAX_VALUE;
            for (String p : phrases) {
                String q = p.toLowerCase(Locale.ROOT);
                boolean latin = q.matches("[a-z ]+");
                int at = h.indexOf(latin ? " " + q + " " : q);
                if (at < 0) continue;
                if (best == null || p.length() > best.length() || (p.length() == best.length() && at < bestAt)) {
                    best = p;
                    bestAt = at;
                }
            }
            return best;
        }
    }
}
