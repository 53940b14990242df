/*
 * Describes the digital-key shares returned by the server: the envelope from BaseResponse plus a
 * list of DataBean entries. Each entry is Parcelable, so it can travel in an Intent or Bundle
 * between screens. Once built, an entry's fields are only read through getters.
 */
package com.quarero.newRetail.blue.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** The keys the user shared: status "1" shared by the user, "0" shared to the user. */
public class BlueAuthResponse extends BaseResponse {
    /**
     * May be null if the reply has no data field; nothing here replaces it with an empty list.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One shared key: vehicle, user, phones, status, and a start and end time.
     */
    public static class DataBean implements Parcelable {
        private String vehiclePlate;
        private String userCode;
        private String vehicleModel;
        private String status;
        private String secondPhone;
        private String shareStatus;
        private String phone;
        private long startTime;
        private long endTime;
        private String vin;
        private String uuid;

        /**
         * Reads fields in exactly the order writeToParcel writes them: seven strings, two longs,
         * then two strings. Adding or moving a field means changing both methods the same way;
         * otherwise every later field is read from the wrong slot.
         */
        protected DataBean(Parcel in) {
            vehiclePlate = in.readString();
            userCode = in.readString();
            vehicleModel = in.readString();
            status = in.readString();
            secondPhone = in.readString();
            shareStatus = in.readString();
            phone = in.readString();
            startTime = in.readLong();
            endTime = in.readLong();
            vin = in.readString();
            uuid = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(vehiclePlate);
            dest.writeString(userCode);
            dest.writeString(vehicleModel);
            dest.writeString(status);
            dest.writeString(secondPhone);
            dest.writeString(shareStatus);
            dest.writeString(phone);
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            dest.writeString(vin);
            dest.writeString(uuid);
        }

        @Override
        public int describeContents() {
            // Zero, because no file descriptors are written.
            return 0;
        }

        /**
         * Android uses this to rebuild entries from a Parcel; newArray sizes typed arrays for
         * lists of them.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        public String getVehiclePlate() {
            return vehiclePlate;
        }

        public String getUserCode() {
            return userCode;
        }

        public String getVehicleModel() {
            return vehicleModel;
        }

        public String getStatus() {
            return status;
        }

        public String getSecondPhone() {
            return secondPhone;
        }

        public String getShareStatus() {
            return shareStatus;
        }

        public String getPhone() {
            return phone;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getVin() {
            return vin;
        }

        public String getUuid() {
            return uuid;
        }

        @Override
        public String toString() {
            // Omits plate, userCode and model; the two times print as a range, so 100 and 200
            // appear as "100-200".
            return "DataBean{vin=" + vin + ", uuid=" + uuid + ", phone=" + phone + ", secondPhone=" + secondPhone
                    + ", status=" + status + ", shareStatus=" + shareStatus + ", " + startTime + "-" + endTime + "}";
        }
    }
}
