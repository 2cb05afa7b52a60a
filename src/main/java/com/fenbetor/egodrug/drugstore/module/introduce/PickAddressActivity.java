/*
 * Collects a store location the user types in and returns it to the caller as Baidu map types.
 * topRightClick checks the fields in order: first province, city and district, then the place
 * name, then numeric coordinates within range. It stops at the first failure with a toast. On
 * success it fills an AddressComponent and a PoiInfo from the same text and returns them, with the
 * joined address, under RESULT_OK.
 */
package com.fenbetor.egodrug.drugstore.module.introduce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;

/**
 * 选择门店位置。没有可供搜索的地图服务，由用户输入地点（省、市、区、街道、
 * 地点名称）及其坐标；以 extra "ad"
 * （ReverseGeoCodeResult.AddressComponent）、"poi"（PoiInfo）和 "address"（地址文字）返回。
 */
public class PickAddressActivity extends BaseActivity {

    private EditText provinceEdit, cityEdit, districtEdit, streetEdit, nameEdit, latEdit, lngEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_address);
        setTitleText("选择位置");
        // topRightText is null-checked, so the confirm label is only set when the base activity
        // supplies that view.
        if (topRightText != null) {
            topRightText.setText("确定");
            topRightText.setVisibility(View.VISIBLE);
        }
        provinceEdit = (EditText) findViewById(R.id.et_pick_province);
        cityEdit = (EditText) findViewById(R.id.et_pick_city);
        districtEdit = (EditText) findViewById(R.id.et_pick_district);
        streetEdit = (EditText) findViewById(R.id.et_pick_street);
        nameEdit = (EditText) findViewById(R.id.et_pick_name);
        latEdit = (EditText) findViewById(R.id.et_pick_lat);
        lngEdit = (EditText) findViewById(R.id.et_pick_lng);
    }

    private static String textOf(EditText edit) {
        // The text is trimmed, so a field holding only spaces is judged like an empty one.
        return edit.getText().toString().trim();
    }

    @Override
    public void topRightClick(View view) {
        String province = textOf(provinceEdit);
        String city = textOf(cityEdit);
        String district = textOf(districtEdit);
        String street = textOf(streetEdit);
        String name = textOf(nameEdit);
        // Street is optional; it only feeds the component and the joined address.
        if (StringUtils.isEmpty(province) || StringUtils.isEmpty(city) || StringUtils.isEmpty(district)) {
            showToast("请填写省、市、区");
            return;
        }
        if (StringUtils.isEmpty(name)) {
            showToast("请填写位置名称");
            return;
        }
        double lat, lng;
        // A blank or non-numeric field makes parseDouble throw NumberFormatException, which is
        // reported as missing coordinates.
        try {
            lat = Double.parseDouble(textOf(latEdit));
            lng = Double.parseDouble(textOf(lngEdit));
        } catch (NumberFormatException e) {
            showToast("请填写经纬度");
            return;
        }
        // Latitude must lie in [-90, 90] and longitude in [-180, 180], so a latitude of 95 is
        // rejected here.
        if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
            showToast("经纬度不正确");
            return;
        }

        ReverseGeoCodeResult.AddressComponent component = new ReverseGeoCodeResult.AddressComponent();
        component.province = province;
        component.city = city;
        component.district = district;
        component.street = street;

        PoiInfo poi = new PoiInfo();
        poi.name = name;
        // The parts are joined without separators: "A", "B", "C" and an empty street give "ABC".
        // The same string is returned as "address".
        poi.address = province + city + district + street;
        poi.city = city;
        poi.location = new LatLng(lat, lng);

        Intent data = new Intent();
        data.putExtra("ad", component);
        data.putExtra("poi", poi);
        data.putExtra("address", poi.address);
        // Leaving by back skips this line, so the caller then receives the default RESULT_CANCELED
        // with no data.
        setResult(RESULT_OK, data);
        finish();
    }
}
