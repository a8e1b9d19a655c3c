package com.solrerel.voice.module.bracelet;

import com.lorretra.sdk_mrd2019.MrdProtocol;
import com.solrerel.voice.module.power.BleDeviceLink;

import net.evdenex.app.telphone.core.BleManager;

import java.io.ByteArrayOutputStream;

import devices.WristBand;

/**
 * Puts the wristband stand-in behind Robolectric's Bluetooth shadows (BleDeviceLink): the band is
 * a bonded device, and each time the app connects to it (connectGatt) it offers the band's
 * service (EFE0: EFE1 written, EFE3 notified); each frame the app writes is answered by the band
 * as notifications of EFE3.
 */
public final class BandLink extends BleDeviceLink {
    public static final String ADDRESS = "C8:47:8C:0B:A4:01";
    public static final String NAME = "MRD Band";

    public final WristBand band;

    public BandLink(WristBand band) {
        super(ADDRESS, NAME, BleManager.SERVICE_UUID_EFE0, BleManager.CHARACTERISTIC_EFE1, BleManager.CHARACTERISTIC_EFE3,
                command -> {
                    ByteArrayOutputStream frames = new ByteArrayOutputStream();
                    band.answer(command).forEach(frames::writeBytes);
                    return frames.toByteArray();
                }, frame -> MrdProtocol.FRAME_LENGTH);
        this.band = band;
        answerEachConnect();
    }
}
