package com.zennevio.drone.bean;

/**
 * Reply to a share report.
 */
public class ReportBean extends BaseHttpBean {
}
