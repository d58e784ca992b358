package com.huawei.android.multiscreen.dlna.sdk.jni;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native DLNA stack (libDlnaUniswitch, not obtainable): the control point's
 * calls into the network, answered by an in-memory network of devices that the caller (the
 * example, a test) adds with {@link #addNetworkDevice}. A media server keeps a content directory
 * and answers Search by evaluating the criteria and paging the result, serialised as DIDL-Lite; a
 * renderer keeps an AVTransport/RenderingControl state with a position clock; a TV keeps a remote
 * text box and scheduled recordings. The stack's up-calls (device up/down, content-change events,
 * volume, text, transfer done) go to the {@link Callback} handed to {@link #dlnaApiStart}.
 * All return codes: 0 = success.
 */
public class DlnaUniswitch
{
    public static final int DEVICE_TYPE_DMS = 1;

    public static final int DEVICE_TYPE_DMR = 2;

    public static final int DEVICE_TYPE_RCU = 3;

    private static final int ERR = -1;

    /** The up-calls of the stack to its Java host. */
    public interface Callback
    {
        void onDeviceUp(int deviceId, int deviceType, String name, String udn, String manufacturer, String productType);

        void onDeviceDown(int deviceId);

        void onMediaChanged(int deviceId, String eventXml);

        void onVolumeChanged(int deviceId, int volume);

        void onTextChanged(int deviceId, int type, String text);

        void onTransferComplete(int deviceId, String transferId);

        void onCursorStatusChanged(int deviceId, int cursorId, int status);

        void onScheduleRecordChanged(int recordId, int size);

        void onHuaweiIdChanged(int deviceId, String huaweiId);

        /** A remote controller drives this phone's renderer: SetUri, SetNextUri, Play, Pause, Stop, Seek, SetVolume, SetMute. */
        boolean onLocalRendererAction(String action, String arg, String metaData);

        /** A remote controller asks this phone's renderer for its position: {RelTime, TrackDur, TrackURI}. */
        String[] onLocalRendererGetPosition();
    }

    /** One object of a content directory: an item (with res) or a container. */
    public static class CdsObject
    {
        public final String id;

        public String parentId;

        public String refId;

        public final String upnpClass;

        public String title;

        /** Further DIDL-Lite elements in order, qualified name to text (dc:date, upnp:artist, upnp:channelNr, ...). */
        public final Map<String, String> props = new LinkedHashMap<String, String>();

        /** res elements: text (URI) and attributes (protocolInfo, size, duration, resolution). */
        public final List<String[]> res = new ArrayList<String[]>();

        int updateId;

        public CdsObject(String id, String parentId, String upnpClass, String title)
        {
            this.id = id;
            this.parentId = parentId;
            this.upnpClass = upnpClass;
            this.title = title;
        }

        /** Adds a res element: the URI, then attribute name/value pairs. */
        public CdsObject res(String uri, String... attrs)
        {
            String[] r = new String[attrs.length + 1];
            r[0] = uri;
            System.arraycopy(attrs, 0, r, 1, attrs.length);
            res.add(r);
            return this;
        }

        public CdsObject prop(String name, String value)
        {
            props.put(name, value);
            return this;
        }

        boolean isContainer()
        {
            return upnpClass.startsWith("object.container");
        }

        String value(String property)
        {
            if ("upnp:class".equals(property)) return upnpClass;
            if ("dc:title".equals(property)) return title;
            if ("@id".equals(property)) return id;
            if ("@parentID".equals(property)) return parentId;
            if ("@refID".equals(property)) return refId;
            if ("upnp:objectUpdateID".equals(property)) return String.valueOf(updateId);
            return props.get(property);
        }
    }

    /** A device of the in-memory network. */
    public static class NetworkDevice
    {
        public final int deviceId;

        public final int deviceType;

        public final String name;

        public final String udn;

        public final String manufacturer;

        public final String productType;

        /** The feature list a media server reports (e.g. "TUNER,EPG"). */
        public String featureList = "";

        /** false: content events carry only the SystemUpdateID (no LastDel/objClass). */
        public boolean lastChangeEvents = true;

        final Map<String, CdsObject> objects = new LinkedHashMap<String, CdsObject>();

        int systemUpdateId = 1;

        final List<String> pendingDeleted = new ArrayList<String>();

        final List<String> pendingClasses = new ArrayList<String>();

        // renderer
        String uri;
        String metaData;
        String nextUri;
        String nextMetaData;
        DLNATransportState state = DLNATransportState.NO_MEDIA_PRESENT;
        long positionMs;
        long playingSinceMs = -1;
        long durationMs;
        int volume = 20;
        String huaweiId;

        // TV
        String remoteText = "";
        public int cursorStatus = 1;
        final List<String> keys = new ArrayList<String>();
        final Map<String, String[]> schedules = new LinkedHashMap<String, String[]>();
        int nextScheduleId = 1;
        /**
         * These are fixed defaults: 500L << 30 is 500 GiB total and 200L << 30 is 200 GiB free.
         * DlnaApiDmcGetDiskSpace reports them until a caller changes these public fields.
         */
        public long diskTotal = 500L << 30;
        public long diskFree = 200L << 30;
        public int tunerUsability = 0;

        public NetworkDevice(int deviceId, int deviceType, String name, String udn, String manufacturer,
                String productType)
        {
            this.deviceId = deviceId;
            this.deviceType = deviceType;
            this.name = name;
            this.udn = udn;
            this.manufacturer = manufacturer;
            this.productType = productType;
            objects.put("0", new CdsObject("0", "-1", "object.container", "root"));
        }
    }

    private static final DlnaUniswitch INSTANCE = new DlnaUniswitch();

    private final Map<Integer, NetworkDevice> network = new LinkedHashMap<Integer, NetworkDevice>();

    private final List<Integer> known = new ArrayList<Integer>();

    private final Map<String, long[]> transfers = new LinkedHashMap<String, long[]>();

    private final Map<String, String> transferStatus = new LinkedHashMap<String, String>();

    private int nextObjectId = 1000;

    private int nextTransferId = 1;

    private Callback callback;

    private int initMode = -1;

    // local roles
    private String localHuaweiId;
    private int localMediaState = -1;
    private int localVolume = -1;
    private boolean shareEnabled;
    private final List<String> sharedPaths = new ArrayList<String>();

    public static DlnaUniswitch getInstance()
    {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- stack and network

    public synchronized int dlnaApiStart(int initMode, Callback callback)
    {
        // Starting only stores the mode and the callback, and no network I/O happens. Clearing
        // known makes every device in the map count as new, so the next dlnaApiDmcSearchDevice
        // reports each of them up again.
        this.initMode = initMode;
        this.callback = callback;
        known.clear();
        return 0;
    }

    public synchronized int dlnaApiStop()
    {
        initMode = -1;
        callback = null;
        known.clear();
        return 0;
    }

    public synchronized boolean isStarted()
    {
        return initMode >= 0;
    }

    /** A device joins the network; the control point hears of it on its next search. */
    public synchronized NetworkDevice addNetworkDevice(NetworkDevice device)
    {
        network.put(device.deviceId, device);
        return device;
    }

    /** A device leaves the network (ssdp:byebye): a known one is reported down. */
    public void removeNetworkDevice(int deviceId)
    {
        Callback cb;
        synchronized (this)
        {
            network.remove(deviceId);
            if (!known.remove((Integer) deviceId))
            {
                return;
            }
            cb = callback;
        }
        if (cb != null)
        {
            cb.onDeviceDown(deviceId);
        }
    }

    /** Empties the network (no events: the control point is expected to be stopped). */
    public synchronized void clearNetwork()
    {
        network.clear();
        known.clear();
    }

    public synchronized NetworkDevice getNetworkDevice(int deviceId)
    {
        return network.get(deviceId);
    }

    /** Reports every device of the network that the control point does not know yet. */
    public void dlnaApiDmcSearchDevice()
    {
        List<NetworkDevice> found = new ArrayList<NetworkDevice>();
        Callback cb;
        synchronized (this)
        {
            cb = callback;
            if (cb == null)
            {
                return;
            }
            for (NetworkDevice d : network.values())
            {
                if (!known.contains(d.deviceId))
                {
                    known.add(d.deviceId);
                    found.add(d);
                }
            }
        }
        for (NetworkDevice d : found)
        {
            cb.onDeviceUp(d.deviceId, d.deviceType, d.name, d.udn, d.manufacturer, d.productType);
        }
    }

    public synchronized String dlnaApiDmcGetFeatureList(int deviceId)
    {
        NetworkDevice d = network.get(deviceId);
        return d == null ? null : d.featureList;
    }

    // ---------------------------------------------------------------- content directory

    /** Adds or replaces an object of a server; it gets a new objectUpdateID. */
    public synchronized CdsObject addObject(int deviceId, CdsObject o)
    {
        NetworkDevice d = network.get(deviceId);
        d.systemUpdateId++;
        o.updateId = d.systemUpdateId;
        d.objects.put(o.id, o);
        d.pendingClasses.add(o.upnpClass);
        return o;
    }

    public synchronized void removeObject(int deviceId, String objectId)
    {
        NetworkDevice d = network.get(deviceId);
        CdsObject o = d.objects.remove(objectId);
        if (o != null)
        {
            d.systemUpdateId++;
            d.pendingDeleted.add(objectId);
            d.pendingClasses.add(o.upnpClass);
        }
    }

    /**
     * Sends the ContentDirectory event for the changes since the last one (GENA propertyset with
     * SystemUpdateID and, for a vendor server, the LastChange text with LastDel/objDel and
     * objClass, escaped as event text is).
     */
    public void sendContentEvent(int deviceId)
    {
        Callback cb;
        StringBuilder sb = new StringBuilder();
        synchronized (this)
        {
            NetworkDevice d = network.get(deviceId);
            cb = known.contains(deviceId) ? callback : null;
            sb.append("<e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property><SystemUpdateID>")
                    .append(d.systemUpdateId).append("</SystemUpdateID></e:property>");
            if (d.lastChangeEvents)
            {
                StringBuilder lc = new StringBuilder("<LastDel>");
                for (String id : d.pendingDeleted)
                {
                    lc.append("<objDel objID=\"").append(esc(id)).append("\"/>");
                }
                lc.append("</LastDel>");
                for (String c : d.pendingClasses)
                {
                    lc.append("<objClass class=\"").append(esc(c)).append("\"/>");
                }
                sb.append("<e:property><LastChange>").append(esc(lc.toString())).append("</LastChange></e:property>");
            }
            sb.append("</e:propertyset>");
            d.pendingDeleted.clear();
            d.pendingClasses.clear();
        }
        if (cb != null)
        {
            cb.onMediaChanged(deviceId, sb.toString());
        }
    }

    /** ContentDirectory Search over the descendants of the container. */
    public DlnaSearchResultInfo dlnaApiDmcSearch(int deviceId, String containerId, int startIndex, int count,
            String filter, String criteria, String sort)
    {
        // The filter argument is ignored: every prop and res of a match is written out, whereas a
        // UPnP server returns optional properties only when the filter names them or is "*". The
        // criteria are judged here, in memory, by Criteria, which lacks the UPnP relations <, <=,
        // >, >= and doesNotContain.
        List<CdsObject> matches = new ArrayList<CdsObject>();
        int suid;
        synchronized (this)
        {
            NetworkDevice d = network.get(deviceId);
            if (d == null || d.deviceType != DEVICE_TYPE_DMS || !d.objects.containsKey(containerId))
            {
                return null;
            }
            Criteria c;
            try
            {
                c = new Criteria(criteria);
            }
            catch (IllegalArgumentException e)
            {
                return null;
            }
            for (CdsObject o : d.objects.values())
            {
                if (!o.id.equals(containerId) && isDescendant(d, o, containerId) && c.matches(o))
                {
                    matches.add(o);
                }
            }
            suid = d.systemUpdateId;
        }
        sort(matches, sort);
        int from = Math.min(Math.max(startIndex, 0), matches.size());
        int to = count <= 0 ? matches.size() : Math.min(matches.size(), from + count);
        DlnaSearchResultInfo info = new DlnaSearchResultInfo();
        info.setSearchResult(toDidl(matches.subList(from, to)));
        info.setResultCount(to - from);
        info.setMediaTotalCount(matches.size());
        info.setSystemUpdateId(suid);
        return info;
    }

    private static boolean isDescendant(NetworkDevice d, CdsObject o, String containerId)
    {
        for (int guard = 0; o != null && guard < 64; guard++)
        {
            if (containerId.equals(o.parentId))
            {
                return true;
            }
            o = d.objects.get(o.parentId);
        }
        return false;
    }

    private static void sort(List<CdsObject> list, String sort)
    {
        if (sort == null || sort.trim().length() == 0)
        {
            return;
        }
        // A key with no + or - sign is taken as ascending, though UPnP sort criteria put a sign on
        // each key. Values that both parse as long compare as numbers and others as strings, and a
        // missing value sorts after a present one, so "10" follows "9" but "a10" precedes "a9".
        final List<String> keys = new ArrayList<String>();
        for (String k : sort.split(","))
        {
            keys.add(k.trim());
        }
        Collections.sort(list, new Comparator<CdsObject>()
        {
            @Override
            public int compare(CdsObject a, CdsObject b)
            {
                for (String k : keys)
                {
                    boolean desc = k.startsWith("-");
                    String p = k.startsWith("+") || desc ? k.substring(1) : k;
                    int r = compareValues(a.value(p), b.value(p));
                    if (r != 0)
                    {
                        return desc ? -r : r;
                    }
                }
                return 0;
            }
        });
    }

    static int compareValues(String a, String b)
    {
        if (a == null || b == null)
        {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        try
        {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        }
        catch (NumberFormatException e)
        {
            return a.compareTo(b);
        }
    }

    /** DIDL-Lite as a server sends it, with the dc:/upnp:/dlna: prefixes. */
    public static String toDidl(List<CdsObject> objects)
    {
        StringBuilder sb = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
                + " xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">");
        for (CdsObject o : objects)
        {
            String tag = o.isContainer() ? "container" : "item";
            sb.append('<').append(tag).append(" id=\"").append(esc(o.id)).append("\" parentID=\"")
                    .append(esc(o.parentId)).append('"');
            if (o.refId != null)
            {
                sb.append(" refID=\"").append(esc(o.refId)).append('"');
            }
            sb.append(" restricted=\"1\"><dc:title>").append(esc(o.title)).append("</dc:title><upnp:class>")
                    .append(esc(o.upnpClass)).append("</upnp:class>");
            for (Map.Entry<String, String> p : o.props.entrySet())
            {
                sb.append('<').append(p.getKey()).append('>').append(esc(p.getValue())).append("</")
                        .append(p.getKey()).append('>');
            }
            for (String[] r : o.res)
            {
                sb.append("<res");
                for (int i = 1; i + 1 < r.length; i += 2)
                {
                    sb.append(' ').append(r[i]).append("=\"").append(esc(r[i + 1])).append('"');
                }
                sb.append('>').append(esc(r[0])).append("</res>");
            }
            sb.append("</").append(tag).append('>');
        }
        return sb.append("</DIDL-Lite>").toString();
    }

    static String esc(String s)
    {
        if (s == null)
        {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The search criteria the control point sends: relations joined by and/or with parentheses.
     * Relations: {@code prop = "v"}, {@code != "v"}, {@code contains "v"}, {@code derivedfrom "v"},
     * {@code exists true|false}, and the range form {@code prop:[low,high]}. "*" matches all.
     */
    static final class Criteria
    {
        private static final Pattern TOKEN = Pattern.compile("\\(|\\)|\"[^\"]*\"|[^\\s()\"]+");

        private static final Pattern RANGE = Pattern.compile("(.+):\\[(.*),(.*)\\]");

        private final List<String> tokens = new ArrayList<String>();

        private int pos;

        private final Node root;

        interface Node
        {
            boolean eval(CdsObject o);
        }

        Criteria(String text)
        {
            if (text == null || text.trim().length() == 0 || "*".equals(text.trim()))
            {
                root = null;
                return;
            }
            Matcher m = TOKEN.matcher(text);
            while (m.find())
            {
                tokens.add(m.group());
            }
            root = or();
            if (pos != tokens.size())
            {
                throw new IllegalArgumentException("criteria: unexpected " + tokens.get(pos));
            }
        }

        boolean matches(CdsObject o)
        {
            return root == null || root.eval(o);
        }

        private String next()
        {
            if (pos >= tokens.size())
            {
                throw new IllegalArgumentException("criteria: unexpected end");
            }
            return tokens.get(pos++);
        }

        private boolean peek(String word)
        {
            return pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word);
        }

        private Node or()
        {
            Node left = and();
            while (peek("or"))
            {
                pos++;
                final Node a = left;
                final Node b = and();
                left = new Node()
                {
                    public boolean eval(CdsObject o)
                    {
                        return a.eval(o) || b.eval(o);
                    }
                };
            }
            return left;
        }

        private Node and()
        {
            Node left = primary();
            while (peek("and"))
            {
                pos++;
                final Node a = left;
                final Node b = primary();
                left = new Node()
                {
                    public boolean eval(CdsObject o)
                    {
                        return a.eval(o) && b.eval(o);
                    }
                };
            }
            return left;
        }

        private Node primary()
        {
            String t = next();
            if ("(".equals(t))
            {
                Node n = or();
                if (!")".equals(next()))
                {
                    throw new IllegalArgumentException("criteria: ) expected");
                }
                return n;
            }
            Matcher range = RANGE.matcher(t);
            if (range.matches())
            {
                // The prop:[low,high] token is an addition to the UPnP grammar and is written
                // without spaces, since whitespace splits tokens. Both bounds are inclusive and
                // compared as by compareValues, so upnp:channelNr:[1,5] matches channel "3" and
                // "5" but not "12", and an object without the property never matches.
                final String prop = range.group(1);
                final String low = range.group(2);
                final String high = range.group(3);
                return new Node()
                {
                    public boolean eval(CdsObject o)
                    {
                        String v = o.value(prop);
                        return v != null && compareValues(v, low) >= 0 && compareValues(v, high) <= 0;
                    }
                };
            }
            final String prop = t;
            final String op = next().toLowerCase();
            String raw = next();
            final String val = raw.startsWith("\"") ? raw.substring(1, raw.length() - 1) : raw;
            return new Node()
            {
                public boolean eval(CdsObject o)
                {
                    String v = o.value(prop);
                    if ("exists".equals(op))
                    {
                        return (v != null) == Boolean.parseBoolean(val);
                    }
                    if (v == null)
                    {
                        return false;
                    }
                    if ("=".equals(op))
                    {
                        return v.equals(val);
                    }
                    if ("!=".equals(op))
                    {
                        return !v.equals(val);
                    }
                    if ("contains".equals(op))
                    {
                        return v.toLowerCase().contains(val.toLowerCase());
                    }
                    if ("derivedfrom".equals(op))
                    {
                        return v.equals(val) || v.startsWith(val + ".");
                    }
                    throw new IllegalArgumentException("criteria: operator " + op);
                }
            };
        }
    }

    // ---------------------------------------------------------------- scheduled recordings (TV)

    public DlnaBrowseRecordResultInfo DlnaApiDmcBrowseRecordSchedules(int deviceId, String criteria, int startIndex,
            int count, String sort)
    {
        // The criteria and sort arguments are ignored: every schedule of the device is listed,
        // sorted by title. Each item reports priority, abnormalTasksExist and
        // currentRecordTaskCount as a fixed 0.
        List<String[]> list;
        synchronized (this)
        {
            NetworkDevice d = network.get(deviceId);
            if (d == null)
            {
                return null;
            }
            list = new ArrayList<String[]>(d.schedules.values());
        }
        // Sorted by title (+srs:title); each entry: id, title, class, state, then class fields.
        Collections.sort(list, new Comparator<String[]>()
        {
            @Override
            public int compare(String[] a, String[] b)
            {
                return a[1].compareTo(b[1]);
            }
        });
        int from = Math.min(Math.max(startIndex, 0), list.size());
        int to = count <= 0 ? list.size() : Math.min(list.size(), from + count);
        StringBuilder sb = new StringBuilder("<srs>");
        for (String[] s : list.subList(from, to))
        {
            sb.append("<item id=\"").append(esc(s[0])).append("\"><title>").append(esc(s[1])).append("</title><class>")
                    .append(esc(s[2])).append("</class><priority>0</priority>");
            if (s[2].endsWith("CDSEPG"))
            {
                sb.append("<scheduledCDSObjectID>").append(esc(s[4])).append("</scheduledCDSObjectID>");
            }
            else
            {
                sb.append("<scheduledChannelID type=\"").append(esc(s[7])).append("\">").append(esc(s[4]))
                        .append("</scheduledChannelID><scheduledStartDateTime>").append(esc(s[5]))
                        .append("</scheduledStartDateTime><scheduledDuration>").append(esc(s[6]))
                        .append("</scheduledDuration>");
            }
            sb.append("<scheduleState>").append(esc(s[3])).append("</scheduleState><abnormalTasksExist>0</abnormalTasksExist>"
                    + "<currentRecordTaskCount>0</currentRecordTaskCount></item>");
        }
        sb.append("</srs>");
        DlnaBrowseRecordResultInfo info = new DlnaBrowseRecordResultInfo();
        info.setSearchResult(sb.toString());
        info.setResultCount(to - from);
        info.setMediaTotalCount(list.size());
        return info;
    }

    /** type 0: EPG item (DlnaEPGScheduleRecordInfo), 1: channel (DlnaChannelScheduleRecordInfo), 2: srs XML. */
    public synchronized String DlnaApiDmcCreateRecordSchedule(int deviceId, int type, Object info)
    {
        NetworkDevice d = network.get(deviceId);
        if (d == null || info == null)
        {
            return null;
        }
        // Every new schedule starts OPERATIONAL under an id from the device's own counter (1, 2,
        // ...). For type 2 the srs text is not parsed as XML: tag() takes the text of the first
        // element of each name, and the channel type stays empty.
        String id = String.valueOf(d.nextScheduleId++);
        String[] s;
        if (type == 0 && info instanceof DlnaEPGScheduleRecordInfo)
        {
            DlnaEPGScheduleRecordInfo e = (DlnaEPGScheduleRecordInfo) info;
            s = new String[] {id, e.getScheduleRecordTitle(), "OBJECT.RECORDSCHEDULE.DIRECT.CDSEPG", "OPERATIONAL",
                    e.getMediaId(), "", "", ""};
        }
        else if (type == 1 && info instanceof DlnaChannelScheduleRecordInfo)
        {
            DlnaChannelScheduleRecordInfo c = (DlnaChannelScheduleRecordInfo) info;
            s = new String[] {id, c.getScheduleRecordTitle(), "OBJECT.RECORDSCHEDULE.DIRECT.MANUAL", "OPERATIONAL",
                    c.getChannleId(), c.getScheduleRecordStartedTime(), c.getScheduelRecordDuration(),
                    c.getSingalType()};
        }
        else if (type == 2 && info instanceof String)
        {
            String x = (String) info;
            s = new String[] {id, tag(x, "title"), "OBJECT.RECORDSCHEDULE.DIRECT.MANUAL", "OPERATIONAL",
                    tag(x, "scheduledChannelID"), tag(x, "scheduledStartDateTime"), tag(x, "scheduledDuration"), ""};
        }
        else
        {
            return null;
        }
        for (int i = 0; i < s.length; i++)
        {
            s[i] = s[i] == null ? "" : s[i];
        }
        d.schedules.put(id, s);
        scheduleChanged(d, id);
        return id;
    }

    private void scheduleChanged(NetworkDevice d, String id)
    {
        if (callback != null && known.contains(d.deviceId))
        {
            callback.onScheduleRecordChanged(Integer.parseInt(id), d.schedules.size());
        }
    }

    private static String tag(String xml, String name)
    {
        Matcher m = Pattern.compile("<" + name + "(\\s[^>]*)?>([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(2) : "";
    }

    /** type 0: by id (a String), 1: by state (DlnaSRDelInfo). */
    public synchronized int DlnaApiDmcDeleteRecordSchedule(int deviceId, int type, Object info)
    {
        NetworkDevice d = network.get(deviceId);
        if (d == null || info == null)
        {
            return ERR;
        }
        if (type == 0)
        {
            if (d.schedules.remove(String.valueOf(info)) == null)
            {
                return ERR;
            }
            scheduleChanged(d, String.valueOf(info));
            return 0;
        }
        String state = ((DlnaSRDelInfo) info).getScheduleState();
        List<String> deleted = new ArrayList<String>();
        for (Map.Entry<String, String[]> e : d.schedules.entrySet())
        {
            if (e.getValue()[3].equals(state))
            {
                deleted.add(e.getKey());
            }
        }
        for (String id : deleted)
        {
            d.schedules.remove(id);
            scheduleChanged(d, id);
        }
        return 0;
    }

    public synchronized int DlnaApiDmcDisableRecordSchedule(int deviceId, String id)
    {
        return setScheduleState(deviceId, id, "DISABLED");
    }

    public synchronized int DlnaApiDmcEnableRecordSchedule(int deviceId, String id)
    {
        return setScheduleState(deviceId, id, "OPERATIONAL");
    }

    private int setScheduleState(int deviceId, String id, String state)
    {
        NetworkDevice d = network.get(deviceId);
        String[] s = d == null ? null : d.schedules.get(id);
        if (s == null)
        {
            return ERR;
        }
        s[3] = state;
        scheduleChanged(d, id);
        return 0;
    }

    public synchronized DlnaDiskSpace DlnaApiDmcGetDiskSpace(int deviceId)
    {
        NetworkDevice d = network.get(deviceId);
        if (d == null)
        {
            return null;
        }
        DlnaDiskSpace s = new DlnaDiskSpace();
        s.setTotalSpace(d.diskTotal);
        s.setFreeSpace(d.diskFree);
        return s;
    }

    public synchronized DlnaSRCapabilities DlnaApiDmcGetRecordScheduleCapabilities(int deviceId)
    {
        if (!network.containsKey(deviceId))
        {
            return null;
        }
        DlnaSRCapabilities c = new DlnaSRCapabilities();
        // These are fixed answers for any device in the network: sorting only by srs:title and
        // searching by anything ("*").
        c.setSortCapabilities("srs:title");
        c.setSearchCapabilities("*");
        return c;
    }

    public synchronized int dlnaApiDmcQueryTunerUsability(int deviceId, int instanceId, DLNADmsTVMediaInfo info)
    {
        NetworkDevice d = network.get(deviceId);
        // instanceId and the fields of info are ignored. The answer is the device's tunerUsability
        // field (0 unless a caller sets it), or ERR when the device or info is missing.
        return d == null || info == null ? ERR : d.tunerUsability;
    }

    // ---------------------------------------------------------------- upload and object management

    public DLNAImportExportResourceInfo dlnaApiDmcUploadLocalFile(String path, int deviceId, String containerId,
            String metaData)
    {
        DLNAImportExportResourceInfo info = new DLNAImportExportResourceInfo();
        // No bytes are sent; only the file's length is read. The object, with a res on localhost
        // and that size, joins the directory at once, before its transfer is polled to completion.
        File f = path == null ? null : new File(path);
        synchronized (this)
        {
            NetworkDevice d = network.get(deviceId);
            if (d == null || f == null || !f.isFile() || !d.objects.containsKey(containerId))
            {
                info.setReturnValue(ERR);
                return info;
            }
            CdsObject o = objectFromDidl(d, containerId, metaData, f.getName());
            o.res("http://localhost/media/" + o.id, "protocolInfo", "http-get:*:*:*", "size", String.valueOf(f.length()));
            addObject(deviceId, o);
            info.setTransferID(startTransfer(deviceId, f.length()));
        }
        return info;
    }

    public synchronized DLNACreateObjectInfo dlnaApiDmcCreateObject(int deviceId, String containerId, String metaData)
    {
        DLNACreateObjectInfo info = new DLNACreateObjectInfo();
        NetworkDevice d = network.get(deviceId);
        if (d == null || !d.objects.containsKey(containerId))
        {
            info.setReturnValue(ERR);
            return info;
        }
        CdsObject o = addObject(deviceId, objectFromDidl(d, containerId, metaData, "upload"));
        info.setObjectID(o.id);
        info.setRescharStr("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"><item id=\""
                + o.id + "\" parentID=\"" + esc(containerId) + "\" restricted=\"0\"><res importUri=\"http://localhost/import/"
                + o.id + "\"/></item></DIDL-Lite>");
        return info;
    }

    private CdsObject objectFromDidl(NetworkDevice d, String containerId, String metaData, String defaultTitle)
    {
        String meta = metaData == null ? "" : metaData;
        String title = tag(meta, "dc:title");
        String cls = tag(meta, "upnp:class");
        return new CdsObject(String.valueOf(nextObjectId++), containerId,
                cls.length() == 0 ? "object.item" : cls, title.length() == 0 ? defaultTitle : title);
    }

    public synchronized DLNAImportExportResourceInfo dlnaApiDmcImportResource(int deviceId, String sourceUri,
            String importUri)
    {
        DLNAImportExportResourceInfo info = new DLNAImportExportResourceInfo();
        // The source size comes from the size attribute of the matching res anywhere in the
        // network (0 if it has none). importUri is only checked for null, no object is created and
        // no bytes are copied.
        long size = sourceSize(sourceUri);
        if (!network.containsKey(deviceId) || size < 0 || importUri == null)
        {
            info.setReturnValue(ERR);
            return info;
        }
        info.setTransferID(startTransfer(deviceId, size));
        return info;
    }

    /** The size attribute of the res at uri on any server of the network; -1 when no server has it. */
    private long sourceSize(String uri)
    {
        for (NetworkDevice d : network.values())
        {
            for (CdsObject o : d.objects.values())
            {
                for (String[] r : o.res)
                {
                    if (r[0].equals(uri))
                    {
                        for (int i = 1; i + 1 < r.length; i += 2)
                        {
                            if ("size".equals(r[i]))
                            {
                                return Long.parseLong(r[i + 1]);
                            }
                        }
                        return 0;
                    }
                }
            }
        }
        return -1;
    }

    private int startTransfer(int deviceId, long total)
    {
        int tid = nextTransferId++;
        transfers.put(deviceId + "+" + tid, new long[] {0, total});
        transferStatus.put(deviceId + "+" + tid, "IN_PROGRESS");
        return tid;
    }

    /** Each poll moves the transfer on by a quarter; at the end it is COMPLETED and the host is told. */
    public DLNATransferProgressInfo dlnaApiDmcGetTransferProgress(int deviceId, int transferId)
    {
        DLNATransferProgressInfo info = new DLNATransferProgressInfo();
        boolean done = false;
        Callback cb;
        synchronized (this)
        {
            String key = deviceId + "+" + transferId;
            long[] t = transfers.get(key);
            cb = callback;
            if (t == null)
            {
                info.setReturnValue(ERR);
                info.setTransferStatus("INVALID");
                return info;
            }
            String status = transferStatus.get(key);
            if ("IN_PROGRESS".equals(status))
            {
                // Each poll adds a quarter of the total, rounded up and at least 1. For a total of
                // 10 the step is (10 + 3) / 4 = 3, giving 3, 6, 9, then 10 and COMPLETED on the
                // fourth poll; a total of 0 completes on the first poll.
                t[0] = Math.min(t[1], t[0] + Math.max(1, (t[1] + 3) / 4));
                if (t[0] >= t[1])
                {
                    status = "COMPLETED";
                    transferStatus.put(key, status);
                    done = true;
                }
            }
            info.setTransferLength(String.valueOf(t[0]));
            info.setTransferTotal(String.valueOf(t[1]));
            info.setTransferStatus(status);
        }
        if (done && cb != null)
        {
            cb.onTransferComplete(deviceId, String.valueOf(transferId));
        }
        return info;
    }

    public synchronized int dlnaApiDmcStopTransferResource(int deviceId, int transferId)
    {
        String key = deviceId + "+" + transferId;
        if (!"IN_PROGRESS".equals(transferStatus.get(key)))
        {
            return ERR;
        }
        // A stopped transfer keeps its count, and later polls report STOPPED without advancing it.
        transferStatus.put(key, "STOPPED");
        return 0;
    }

    public synchronized int dlnaApiDmcDestroyObject(int deviceId, String objectId)
    {
        NetworkDevice d = network.get(deviceId);
        if (d == null || "0".equals(objectId) || !d.objects.containsKey(objectId))
        {
            return ERR;
        }
        removeObject(deviceId, objectId);
        return 0;
    }

    public synchronized DLNAMoveObjectInfo dlnaApiDmcMoveObject(int deviceId, String objectId, String newParentId)
    {
        DLNAMoveObjectInfo info = new DLNAMoveObjectInfo();
        NetworkDevice d = network.get(deviceId);
        CdsObject o = d == null ? null : d.objects.get(objectId);
        if (o == null || !d.objects.containsKey(newParentId) || "0".equals(objectId))
        {
            info.setReturnValue(ERR);
            return info;
        }
        removeObject(deviceId, objectId);
        CdsObject moved = new CdsObject(String.valueOf(nextObjectId++), newParentId, o.upnpClass, o.title);
        moved.props.putAll(o.props);
        moved.res.addAll(o.res);
        addObject(deviceId, moved);
        info.setNewObjectID(moved.id);
        return info;
    }

    // ---------------------------------------------------------------- renderer (AVTransport, RenderingControl)

    private NetworkDevice renderer(int deviceId)
    {
        NetworkDevice d = network.get(deviceId);
        return d != null && d.deviceType == DEVICE_TYPE_DMR ? d : null;
    }

    private static long now()
    {
        return System.nanoTime() / 1000000L;
    }

    /** Advances the position clock; at the end of the track the next URI plays, else it stops. */
    private static void tick(NetworkDevice d)
    {
        // The renderer plays no media: its position is a clock brought up to date only when a call
        // ticks it. If it has played since 1000 ms from position 5000, a tick at 3500 ms makes the
        // position 7500.
        if (d.state != DLNATransportState.PLAYING || d.playingSinceMs < 0)
        {
            return;
        }
        long t = now();
        d.positionMs += t - d.playingSinceMs;
        d.playingSinceMs = t;
        if (d.durationMs > 0 && d.positionMs >= d.durationMs)
        {
            if (d.nextUri != null)
            {
                // The time run past the end is dropped: the next track starts at 0 from this tick,
                // and a single tick moves on by at most one track.
                load(d, d.nextUri, d.nextMetaData);
                d.nextUri = null;
                d.nextMetaData = null;
                d.state = DLNATransportState.PLAYING;
                d.playingSinceMs = t;
            }
            else
            {
                d.positionMs = d.durationMs;
                d.state = DLNATransportState.STOPPED;
                d.playingSinceMs = -1;
            }
        }
    }

    private static void load(NetworkDevice d, String uri, String meta)
    {
        d.uri = uri;
        d.metaData = meta;
        d.positionMs = 0;
        d.playingSinceMs = -1;
        // The duration is read from a duration="..." attribute in the metadata, also when its
        // quotes are escaped as &quot;. Without one, durationMs is 0 and tick never ends the
        // track.
        Matcher m = Pattern.compile("duration=\"([0-9:.]+)\"").matcher(meta == null ? "" : meta.replace("&quot;", "\""));
        d.durationMs = m.find() ? parseTime(m.group(1)) : 0;
        d.state = DLNATransportState.STOPPED;
    }

    static long parseTime(String t)
    {
        try
        {
            String[] p = t.split(":");
            double s = 0;
            for (String x : p)
            {
                s = s * 60 + Double.parseDouble(x);
            }
            // Each field multiplies the sum so far by 60: "1:02:03.5" gives (1 × 60 + 2) × 60 +
            // 3.5 = 3723.5 s, that is 3723500 ms. An empty or non-numeric field gives -1.
            return (long) (s * 1000);
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    static String formatTime(long ms)
    {
        long s = ms / 1000;
        // Milliseconds are cut off and hours are not wrapped: 3723500 ms prints as 1:02:03, and
        // 90000000 ms as 25:00:00.
        return String.format(java.util.Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    public synchronized int dlnaApiDMCSendSetTransportUri(int deviceId, int instanceId, String uri, String meta)
    {
        NetworkDevice d = renderer(deviceId);
        if (d == null || uri == null)
        {
            return ERR;
        }
        load(d, uri, meta);
        return 0;
    }

    /** Makes a local file reachable for the renderer; returns the URI the renderer then reports. */
    public synchronized String dlnaApiDmcSetPrivateAVTransportURI(int deviceId, int instanceId, String localPath)
    {
        NetworkDevice d = renderer(deviceId);
        if (d == null || localPath == null)
        {
            return null;
        }
        // The local file is neither checked nor served; the renderer only keeps and reports this
        // localhost URI.
        String uri = "http://localhost/local" + (localPath.startsWith("/") ? "" : "/") + localPath;
        load(d, uri, null);
        return uri;
    }

    public synchronized int dlnaApiDMCSendPlay(int deviceId, int instanceId, String speed)
    {
        // speed and instanceId are ignored, so playback runs at real time on one transport per
        // device. Play after the end of the track starts again from 0.
        NetworkDevice d = renderer(deviceId);
        if (d == null || d.uri == null)
        {
            return ERR;
        }
        tick(d);
        if (d.state != DLNATransportState.PLAYING)
        {
            if (d.durationMs > 0 && d.positionMs >= d.durationMs)
            {
                d.positionMs = 0;
            }
            d.state = DLNATransportState.PLAYING;
            d.playingSinceMs = now();
        }
        return 0;
    }

    public synchronized int dlnaApiDmcPause(int deviceId, int instanceId)
    {
        NetworkDevice d = renderer(deviceId);
        if (d == null || d.state != DLNATransportState.PLAYING)
        {
            return ERR;
        }
        tick(d);
        d.state = DLNATransportState.PAUSED_PLAYBACK;
        d.playingSinceMs = -1;
        return 0;
    }

    public synchronized int dlnaApiDMCSendStop(int deviceId, int instanceId)
    {
        NetworkDevice d = renderer(deviceId);
        if (d == null)
        {
            return ERR;
        }
        if (d.uri != null)
        {
            d.state = DLNATransportState.STOPPED;
            d.positionMs = 0;
            d.playingSinceMs = -1;
        }
        return 0;
    }

    /** Seek by REL_TIME ("H:MM:SS[.mmm]"). */
    public synchronized int dlnaApiDmcSeek(int deviceId, int instanceId, int unit, int paraType, String target)
    {
        // unit and paraType are ignored and target is always read as a time. A value that does not
        // parse, or one past a known duration, gives ERR.
        NetworkDevice d = renderer(deviceId);
        long ms = target == null ? -1 : parseTime(target);
        if (d == null || d.uri == null || ms < 0 || (d.durationMs > 0 && ms > d.durationMs))
        {
            return ERR;
        }
        tick(d);
        d.positionMs = ms;
        if (d.state == DLNATransportState.PLAYING)
        {
            d.playingSinceMs = now();
        }
        return 0;
    }

    public synchronized int dlnaApiDmcSetNextAVTransportURI(int deviceId, int instanceId, String uri, String meta)
    {
        NetworkDevice d = renderer(deviceId);
        if (d == null || uri == null)
        {
            return ERR;
        }
        d.nextUri = uri;
        d.nextMetaData = meta;
        return 0;
    }

    public synchronized int dlnaApiDmcSetNextLocalFileTransferURI(int deviceId, int instanceId, String localPath)
    {
        return localPath == null ? ERR : dlnaApiDmcSetNextAVTransportURI(deviceId, instanceId,
                "http://localhost/local" + (localPath.startsWith("/") ? "" : "/") + localPath, null);
    }

    public synchronized DLNATransportInfo dlnaApiDmcGetTransportInfo(int deviceId, int instanceId)
    {
        NetworkDevice d = renderer(deviceId);
        DLNATransportInfo info = new DLNATransportInfo();
        if (d == null)
        {
            info.setReturnValue(ERR);
            return info;
        }
        tick(d);
        info.setTranState(d.state);
        return info;
    }

    public synchronized DLNAPositionInfo dlnaApiDmcGetPositionInfo(int deviceId, int instanceId)
    {
        NetworkDevice d = renderer(deviceId);
        DLNAPositionInfo info = new DLNAPositionInfo();
        if (d == null)
        {
            info.setReturnValue(ERR);
            return info;
        }
        tick(d);
        info.setRelTime(formatTime(d.positionMs));
        info.setTrackDur(formatTime(d.durationMs));
        info.setTrackURI(d.uri == null ? "" : d.uri);
        info.setTrackMetaData(d.metaData);
        return info;
    }

    public synchronized DLNAVolumeInfo dlnaApiDmcGetVolume(int deviceId, int instanceId, int channel)
    {
        NetworkDevice d = renderer(deviceId);
        DLNAVolumeInfo info = new DLNAVolumeInfo();
        if (d == null)
        {
            info.setReturnValue(ERR);
            return info;
        }
        info.setCurrentVolume(d.volume);
        return info;
    }

    public int dlnaApiDmcSetVolume(int deviceId, int instanceId, int channel, int volume)
    {
        Callback cb;
        int v;
        synchronized (this)
        {
            NetworkDevice d = renderer(deviceId);
            if (d == null)
            {
                return ERR;
            }
            // channel is ignored. The level is clamped to 0–100 (150 becomes 100, -5 becomes 0),
            // and the clamped value goes out in the event, whereas a UPnP renderer sets its own
            // volume range.
            d.volume = Math.max(0, Math.min(100, volume));
            v = d.volume;
            cb = callback;
        }
        // The renderer's RenderingControl event.
        if (cb != null)
        {
            cb.onVolumeChanged(deviceId, v);
        }
        return 0;
    }

    public synchronized DLNAHuaweiIdInfo dlnaApiDmcGetHuaweiId(int deviceId, int instanceId)
    {
        NetworkDevice d = renderer(deviceId);
        DLNAHuaweiIdInfo info = new DLNAHuaweiIdInfo();
        if (d == null)
        {
            info.setReturnValue(ERR);
            return info;
        }
        info.setHuaweiId(d.huaweiId);
        return info;
    }

    /** The account of a network renderer changes; it sends its event. */
    public void setRendererHuaweiId(int deviceId, String id)
    {
        Callback cb;
        synchronized (this)
        {
            network.get(deviceId).huaweiId = id;
            cb = known.contains(deviceId) ? callback : null;
        }
        if (cb != null)
        {
            cb.onHuaweiIdChanged(deviceId, id);
        }
    }

    // ---------------------------------------------------------------- remote control (RUI/RCU)

    public synchronized int ruiRcuCPApiGetRemoteCursorStatus(int deviceId, int instanceId)
    {
        NetworkDevice d = network.get(deviceId);
        return d == null ? ERR : d.cursorStatus;
    }

    /** The TV's cursor enters (1) or leaves (0) a text box; it sends its event. */
    public void setCursorStatus(int deviceId, int status)
    {
        Callback cb;
        synchronized (this)
        {
            NetworkDevice d = network.get(deviceId);
            d.cursorStatus = status;
            if (status != 1)
            {
                // Leaving the text box (any status but 1) clears its text, so
                // ruiRcuCPApiGetRemoteText then gives empty text.
                d.remoteText = "";
            }
            cb = known.contains(deviceId) ? callback : null;
        }
        if (cb != null)
        {
            // The event always carries cursor id 0.
            cb.onCursorStatusChanged(deviceId, 0, status);
        }
    }

    public synchronized String ruiRcuCPApiGetRemoteText(int deviceId, int instanceId)
    {
        NetworkDevice d = network.get(deviceId);
        return d == null ? null : d.remoteText;
    }

    public synchronized int ruiRcuCPApiSendKey(int deviceId, int instanceId, String key)
    {
        NetworkDevice d = network.get(deviceId);
        if (d == null || key == null)
        {
            return ERR;
        }
        // Keys are only recorded for getReceivedKeys; they change no state of the TV.
        d.keys.add(key);
        return 0;
    }

    public synchronized List<String> getReceivedKeys(int deviceId)
    {
        return new ArrayList<String>(network.get(deviceId).keys);
    }

    /** The TV's text box takes the text (a trailing "&nbsp" marks blank text) and reports it back. */
    public int ruiRcuCPApiSendText(int deviceId, int instanceId, int type, String text)
    {
        Callback cb;
        synchronized (this)
        {
            NetworkDevice d = network.get(deviceId);
            // Text is taken only while the cursor is in a text box (status 1), which is the
            // default for a new device.
            if (d == null || text == null || d.cursorStatus != 1)
            {
                return ERR;
            }
            d.remoteText = text;
            cb = callback;
        }
        if (cb != null)
        {
            cb.onTextChanged(deviceId, type, text);
        }
        return 0;
    }

    // ---------------------------------------------------------------- local roles (DMR, DMS)

    /** A remote controller on the network drives this phone's renderer (see Callback.onLocalRendererAction). */
    public boolean remoteControlLocalRenderer(String action, String arg, String metaData)
    {
        Callback cb;
        synchronized (this)
        {
            cb = initMode == 1 || initMode == 3 || initMode == 5 || initMode == 6 ? callback : null;
        }
        return cb != null && cb.onLocalRendererAction(action, arg, metaData);
    }

    public String[] remoteGetLocalRendererPosition()
    {
        Callback cb;
        synchronized (this)
        {
            cb = callback;
        }
        return cb == null ? null : cb.onLocalRendererGetPosition();
    }

    public synchronized int dlnaApiDmrSetHuaweiId(String id)
    {
        localHuaweiId = id;
        return 0;
    }

    public synchronized String getLocalHuaweiId()
    {
        return localHuaweiId;
    }

    /** 0 PLAYING, 1 STOPPED, 2 PAUSED, 3 NO_MEDIA. */
    public synchronized int dlnaApiDmrSetMediaState(int instanceId, int state)
    {
        if (state < 0 || state > 3)
        {
            return ERR;
        }
        // The state is only stored for getLocalMediaState, and no event goes out.
        localMediaState = state;
        return 0;
    }

    public synchronized int getLocalMediaState()
    {
        return localMediaState;
    }

    public synchronized int dlnaApiDmrNotifyVolume(int instanceId, int channel, int volume)
    {
        if (volume < 0 || volume > 100)
        {
            return ERR;
        }
        // The level is only stored for getLocalVolume, and no event goes out.
        localVolume = volume;
        return 0;
    }

    public synchronized int getLocalVolume()
    {
        return localVolume;
    }

    public synchronized int dlnaApiDmsEnableShare(boolean enable)
    {
        shareEnabled = enable;
        return 0;
    }

    public synchronized boolean isShareEnabled()
    {
        return shareEnabled;
    }

    /** Applies share-list operations (add/remove, whole folder or some of its files) to the local server. */
    public synchronized int dlnaApiDmsUpdateShareFiles(DlnaDmsShareDir[] dirs)
    {
        if (dirs == null)
        {
            return ERR;
        }
        for (DlnaDmsShareDir d : dirs)
        {
            List<String> paths = new ArrayList<String>();
            // operateFlag 0 adds and any other value removes, while allOrPartFlag 1 also covers
            // the folder path itself. For /sdcard/Music with flag 1 and a map built to {a.mp3},
            // the paths are /sdcard/Music and /sdcard/Music/a.mp3. Files in the map count only
            // after buildShareFiles(), and the paths are only listed, with nothing served.
            if (d.getAllOrPartFlag() == 1)
            {
                paths.add(d.getPath());
            }
            for (String f : d.getShareFiles())
            {
                paths.add(d.getPath() + "/" + f);
            }
            for (String p : paths)
            {
                if (d.getOperateFlag() == 0)
                {
                    if (!sharedPaths.contains(p))
                    {
                        sharedPaths.add(p);
                    }
                }
                else
                {
                    sharedPaths.remove(p);
                }
            }
        }
        return 0;
    }

    /** What the local server shares now. */
    public synchronized List<String> getSharedPaths()
    {
        return new ArrayList<String>(sharedPaths);
    }
}
