// Stand-in for the Baidu map SDK (com.baidu.mapapi): the result of turning a point into an
// address; only its AddressComponent (province, city, district, street) is used, passed between
// screens as a Parcelable.
package com.baidu.mapapi.search.geocode;

import android.os.Parcel;
import android.os.Parcelable;

public class ReverseGeoCodeResult {

    public static class AddressComponent implements Parcelable {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;

        public AddressComponent() {
        }

        protected AddressComponent(Parcel in) {
            province = in.readString();
            city = in.readString();
            district = in.readString();
            street = in.readString();
            streetNumber = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(province);
            out.writeString(city);
            out.writeString(district);
            out.writeString(street);
            out.writeString(streetNumber);
        }

        public static final Creator<AddressComponent> CREATOR = new Creator<AddressComponent>() {
            @Override
            public AddressComponent createFromParcel(Parcel in) {
                return new AddressComponent(in);
            }

            @Override
            public AddressComponent[] newArray(int size) {
                return new AddressComponent[size];
            }
        };
    }
}
