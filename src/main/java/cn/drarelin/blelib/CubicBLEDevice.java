/*
 * Finds GATT characteristics on a connected device by matching their UUIDs, then writes, reads or
 * enables notifications through the bound service. Every public method first returns quietly if
 * the service is not bound yet or there is no device. Writes and notifications match the full
 * lower-case UUID strings in Constants, set through AppManager. Reads match the first four hex
 * digits of a UUID's high 64 bits against short IDs given by the caller. Writes are split into
 * chunks of at most 20 bytes, each written without response.
 */
package cn.drarelin.blelib;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * Extends BLEDevice. That is a Cubic BLE Device class. And will connect the bluetooth device which is loaded in the object
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CubicBLEDevice extends BLEDevice {

    /**
     * Construction function.
     * @param context application context
     * @param device a cubic bluetooth device
     */
    public CubicBLEDevice(Context context, BluetoothDevice device) {
        super(context, device);
    }

    /**
     * Called by the base class's receiver when services are discovered; it only asks the service
     * for the service list and drops the result.
     */
    @Override
    protected void discoverCharacteristicsFromService() {
        if (bleService == null) {
            return;
        }

        if (device == null) {
            return;
        }

        bleService.getSupportedGattServices(device);
    }

    /**
     * Each match writes the whole array, so a device with more than one matching characteristic
     * gets the data once on each.
     */
    public void writeValue(byte[] data) {
        if (bleService == null) {
            return;
        }

        if (device == null) {
            return;
        }

        List<BluetoothGattService> services = bleService
                .getSupportedGattServices(device);

        for (BluetoothGattService service : services) {

            String serviceUUID = service.getUuid().toString();

            for (BluetoothGattCharacteristic character : service
                    .getCharacteristics()) {
                String characterUUID = character.getUuid().toString();

                // Plain string equality, so the constants must be full UUIDs in lower case, as
                // AppManager's setters store them.
                if (serviceUUID.equals(Constants.WRITE_SERVICE_UUID)
                        && characterUUID.equals(Constants.WRITE_CHARACTER)) {
                    int sendLen = data.length;

                    // Send the data in chunks of at most 20 bytes
                    int send = 0;
                    // For 45 bytes the loop writes 20, then 20, then 5 bytes, with send at 0, 20
                    // and 40; an empty array writes nothing but is still logged.
                    while (sendLen > 0) {
                        int realLen;
                        if (sendLen > 20) {
                            realLen = 20;
                        } else if (sendLen > 0) {
                            realLen = sendLen;
                        } else {
                            break;
                        }

                        byte[] sendHex = new byte[realLen];
                        for (int i = 0; i < realLen; i++) {
                            sendHex[i] = data[send + i];
                        }

                        // The same characteristic object is reused, its value replaced before each
                        // chunk's write.
                        character.setValue(sendHex);
                        character
                                .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        // Calls the inherited writeValue(BluetoothGattCharacteristic), which
                        // passes the characteristic to the service for this device.
                        writeValue(character);
                        sendLen -= realLen;
                        send += realLen;
                    }
                    System.out.println("send:"
                            + TransUtils.appendSpace(TransUtils.bytes2hex(data)));
                }
            }
        }
    }

    /**
     * Read data from the service and the characteristic.
     * @param serviceUUID the short uuid of the service
     * @param characterUUID the short uuid of the characteristic
     */
    public void readValue(String serviceUUID, String characterUUID) {
        if (bleService == null) {
            return;
        }

        if (device == null) {
            return;
        }

        List<BluetoothGattService> services = bleService
                .getSupportedGattServices(device);

        for (BluetoothGattService service : services) {

            // Long.toHexString drops leading zeros, so for 0000180f-0000-1000-8000-00805f9b34fb
            // the high bits 0x0000180f00001000 give "180f00001000" and the substring is "180f".
            String s = Long.toHexString(service.getUuid()
                    .getMostSignificantBits());
            String sUUID = s.substring(0, 4);

            for (BluetoothGattCharacteristic character : service
                    .getCharacteristics()) {
                String c = Long.toHexString(character.getUuid()
                        .getMostSignificantBits());
                String cUUID = c.substring(0, 4);
                // The hex string is lower case, so the caller's short IDs must be lower case too;
                // every matching characteristic is read.
                if (sUUID.equals(serviceUUID)
                        && characterUUID.equals(cUUID))
                    readValue(character);
            }
        }
    }

    /**
     * Set the notify state of the characteristic enabled
     * @param enable set the notification enabled
     */
    public void setNotification(boolean enable) {
        if (bleService == null) {
            return;
        }

        if (device == null) {
            return;
        }

        List<BluetoothGattService> services = bleService
                .getSupportedGattServices(device);

        for (BluetoothGattService service : services) {
            String serviceUUID = service.getUuid().toString();

            for (BluetoothGattCharacteristic characteristic : service
                    .getCharacteristics()) {

                String characterUUID = characteristic.getUuid().toString();
                // Only the notify service and characteristic from Constants are matched, and the
                // flag is passed unchanged to the base class.
                if (serviceUUID.equals(Constants.READ_SERVICE_UUID)
                        && characterUUID.equals(Constants.READ_CHARACTER)) {
                    setCharacteristicNotification(characteristic, enable);
                    System.out.println("setCharacteristicNotification...");
                }
            }
        }
    }

}
