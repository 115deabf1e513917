/*
 * Response with one WeatherInfo whose public fields are all strings, temperatures included, so any
 * numeric use needs parsing first.
 */
package cn.soldalix.groups.logic.transport.data;

public class WeatherResp extends BaseResp2 {
    public WeatherInfo weather;

    public static class WeatherInfo {
        public String citynm;
        public String weather;
        public String temp_high;
        public String temp_low;
        public String text1;
        public String lunarDate;
        public String wind;
        public String winp;
        public String days;
        public String week;
        public String picture;
        public String text2;
        public String fontColor;
    }
}
