/*
 * Reply for a region lookup. On top of what BaseResp2 carries, it holds lists of provinces, cities
 * and areas plus an areaId and a ts value. These are read through getters and have no setters, so
 * deserialising the reply is what fills them. Each nested type can turn itself into JSON and back
 * with the shared Gson from JsonUtils. Their fromJson methods print any failure and return null
 * instead of throwing, so callers must check the result.
 */
package cn.soldalix.groups.e.request.invite;

import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.utils.JsonUtils;

import java.util.ArrayList;

public class RegionList extends BaseResp2 {

    private ArrayList<Province> provinces;

    /**
     * Under Gson's default naming the JSON key is the field name as spelt, so renaming this field
     * would stop the city list from being read.
     */
    private ArrayList<City> citys;

    private ArrayList<Area> areas;

    private Long areaId;

    /**
     * Boxed Long, so a reply without it leaves null; unboxing it directly would then throw
     * NullPointerException.
     */
    private Long ts;

    public Long getAreaId() {
        return areaId;
    }

    public ArrayList<Area> getAreas() {
        return areas;
    }

    public ArrayList<City> getCitys() {
        return citys;
    }

    public ArrayList<Province> getProvinces() {
        return provinces;
    }

    public Long getTs() {
        return ts;
    }

    public static class Province {
        public String province;
        public Long provinceId;

        public String getProvince() {
            return province;
        }

        public Long getProvinceId() {
            return provinceId;
        }

        public String toJson4() {
            return JsonUtils.getGson().toJson(this);
        }

        public static Province fromJson4(String json) {
            try {
                // A null or empty string makes Gson return null without throwing; malformed JSON
                // throws, which is printed and also turned into null, so null covers both cases.
                return JsonUtils.getGson().fromJson(json, Province.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static class City {

        private String city;

        private Long cityId;

        public String getCity() {
            return city;
        }

        public Long getCityId() {
            return cityId;
        }


        public String toJson3() {
            return JsonUtils.getGson().toJson(this);
        }

        public static City fromJson3(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, City.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public void setCityId(Long cityId) {
            this.cityId = cityId;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }

    public static class Area {

        public String area;

        /**
         * areaName and provinceName have no getter or setter; as public fields, callers use them
         * directly and Gson fills them like the rest.
         */
        public String areaName;

        public Long areaId;

        public Long cityId;

        public String provinceName;

        public String getArea() {
            return area;
        }

        public Long getAreaId() {
            return areaId;
        }

        public String toJson2() {
            return JsonUtils.getGson().toJson(this);
        }

        public static Area fromJson2(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, Area.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public void setArea(String area) {
            this.area = area;
        }

        public void setAreaId(Long areaId) {
            this.areaId = areaId;
        }

        public void setCityId(Long cityId) {
            this.cityId = cityId;
        }
    }
}
