package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EDlnaProductType;

/** What every remote device found on the network has: its id in the stack, name, UDN, maker, product type. */
public class BaseRemoteDevice implements IRemoteDevice
{
    protected int deviceId;

    protected String name;

    protected String udn;

    protected String manufacturer;

    protected EDlnaProductType productType = EDlnaProductType.Unknown;

    /** Sets what the stack reported of the device; DlnaManager calls it once after creating the object. */
    public void init(int deviceId, String name, String udn, String manufacturer, EDlnaProductType productType)
    {
        this.deviceId = deviceId;
        this.name = name;
        this.udn = udn;
        this.manufacturer = manufacturer;
        this.productType = productType == null ? EDlnaProductType.Unknown : productType;
    }

    @Override
    public int getDeviceId()
    {
        return deviceId;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getUDN()
    {
        return udn;
    }

    @Override
    public String getManufacturer()
    {
        return manufacturer;
    }

    @Override
    public EDlnaProductType getProductType()
    {
        return productType;
    }
}
