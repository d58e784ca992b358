package com.huawei.android.multiscreen.dlna.sdk.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQL statements (with their bound values, one array per statement) that one parsed
 * DIDL-Lite page yields, and the bit set of tables it touches (0x01 folder, 0x02 image, 0x04
 * video, 0x08 audio, 0x10 tuner).
 */
public class ParseResult
{
    private final List<String> sqls;

    private final List<Object[]> values;

    private final byte event;

    public ParseResult(List<String> sqls, List<String[]> values, byte event)
    {
        this.sqls = sqls;
        this.values = values == null ? null : new ArrayList<Object[]>(values);
        this.event = event;
    }

    public List<String> getSqls()
    {
        return sqls;
    }

    public List<Object[]> getValues()
    {
        return values;
    }

    public byte getEvent()
    {
        return event;
    }
}
