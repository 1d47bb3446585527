package com.evdeto.jltpay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.evdeto.jlpay.entity.CityDistrict;
import com.evdeto.jlpay.entity.ProviceCity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The rules that registering and resubmitting rest on: the field checks and the area table. */
@RunWith(RobolectricTestRunner.class)
public class RegisterRulesTest {

    @Test
    public void fieldChecksAcceptOnlyWellFormedValues() {
        assertTrue(Utils.isIdentification("44030519950505123X"));
        assertTrue(Utils.isIdentification("440305950505123"));
        assertFalse(Utils.isIdentification("4403051995050512"));
        assertFalse(Utils.isIdentification("44030519950505123Y"));
        assertTrue(Utils.isEmail("new.shop@example.com"));
        assertFalse(Utils.isEmail("new.example.com"));
        assertFalse(Utils.isEmail("new@example"));
        assertTrue(Utils.isPhone("13900139005"));
        assertFalse(Utils.isPhone("12900139005"));
        assertFalse(Utils.isPhone("1390013900"));
    }

    @Test
    public void everyProvinceHasCitiesAndEachCityFindsItsProvince() {
        ArrayList<Object> provinces = DataBaseUtils.getProviceData();
        assertEquals(31, provinces.size());
        SQLiteDatabase db = DataBaseUtils.initDatabase();
        for (Object p : provinces) {
            String key = ((ProviceCity) p).getKEY();
            ArrayList<Object> cities = DataBaseUtils.getCityData(key);
            assertFalse(((ProviceCity) p).getVALUE(), cities.isEmpty());
            for (Object c : cities) {
                assertEquals(key, DataBaseUtils.getProviceCodeByCityCode(((CityDistrict) c).getKEY(), db));
            }
        }
        assertNull(DataBaseUtils.getProviceCodeByCityCode("440000", db)); // a province is no city
        db.close();
    }
}
