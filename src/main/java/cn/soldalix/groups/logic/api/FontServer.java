package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.FontResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The font library of the app server: the model of a character at a size (the paths are this
 * project's own, since the real server can't be had).
 */
public interface FontServer {

    // 查询汉字字模: its image (base64 PNG) and its lattice at width by height
    @GET("/business/font/query.json")
    Call<FontResp> getFont(@Query("text") String text, @Query("width") String width, @Query("height") String height);
}
