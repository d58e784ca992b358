/*
 * Holds one decoded flight-controller report as public fields. For split values, a high byte of -1
 * and a low byte of 200 give -1*256+200 = -56. The camera screen divides height by 10.
 */
package com.zennevio.drone.bean;

/**
 * 飞控上报（事件 35）；高字节带符号，低字节无符号，高*256+低即有符号 16 位值
 */
public class FlyControllerEntity {
    public int currentFlyMode;
    public int speedXHighBit, speedXLowBit, speedY, speedDHeightBit, speedDLowBit;
    public int gpsNumber;
    public float uavLat, uavLng;
    public int speedGpsX, speedGpsY, temperature, direction;
    public int distanceFromStartPointLowBit, distanceFromStartPointHighBit;
    public int height, flyTime, flyControlVoltage, shockCoefficient, shakingCoefficient;
    public int pitchAngle, rollAngle;
    public int reserved1, version, batteryPercentage;
}
