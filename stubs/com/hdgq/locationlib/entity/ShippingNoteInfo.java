// Stand-in for the hdgq location SDK's shipping note (not served): the fields the SDK stand-in reads.
package com.hdgq.locationlib.entity;

public class ShippingNoteInfo {
    public String shippingNoteNumber;
    public String serialNumber;
}
