/*
 * Holds app-wide constants used across the logic layer: a push code, aspect ratios for showing and
 * cropping cover pages, the avatar output size, the page size, message flags, a course stylesheet
 * path and a default star count. Nested interfaces group small boxed Integer codes for selection
 * modes, toggles, flags, states, report status and levels.
 */
package cn.soldalix.groups.logic;

import android.support.annotation.Keep;

import cn.soldalix.groups.logic.transport.ApiUrls;

/**
 * 封装所有静态常量<br>
 */
@Keep
public interface Constants {

    String CODE_AUTOMATIC_PUSH = "101";

    int SHOW_COVER_PAGE_ASPECT_X = 16;
    int SHOW_COVER_PAGE_ASPECT_Y = 10;
    /**
     * The crop ratio works out to 64:45 (16 × 4 by 45), which is not the 16:10 display ratio.
     * Changing SHOW_COVER_PAGE_ASPECT_X also changes the crop width.
     */
    int CROP_COVER_PAGE_ASPECT_X = SHOW_COVER_PAGE_ASPECT_X * 4;
    int CROP_COVER_PAGE_ASPECT_Y = 45;

    // 头像尺寸
    int AVATAR_OUT_WIDTH = 640;
    int AVATAR_OUT_HEIGHT = 640;

    // 分页
    int PAGE_COUNT = 20;

    // 消息是否私有
    String MESSAGE_IS_PRIVATE = "1";
    // 消息
    String MESSAGE_REDO = "redo";

    // 班级学案
    String PRAXIS_CLASS_PATH = ApiUrls.getPraxisCssUrl();

    //推荐模板高度
    float COMMEND_TEMPLATE_HEIGHT_SCALE = 0.6F;

    String CONTACT_STUFF_USER_ID = "0";
    String CONTACT_STUFF_USER_AVATAR = "f0dbvdof0rnrbhjffb23qif6";

    //默认的Star的个数
    int DEFAULT_STAR_NUMBER = 5;

    interface SelectionMode {
        Integer none = 0;
        Integer single = 1;
        Integer multiple = 2;
    }

    interface ReservedMarkers {

    }

    interface ReservedTypes {

    }

    interface ToggleState {
        Integer off = 0;
        Integer on = 1;
    }

    interface Flag {
        Integer ENABLED = 1;
        Integer DISABLED = 0;
        Integer YES = 1;
    }

    interface State {
        Integer NO = 0;
        Integer YES = 1;
    }

    interface EnableState {
        Integer enabled = 1;
        Integer disabled = 0;
    }

    /**
     * Status of a reported visitor message (type 10046); handling it sends status "3".
     */
    interface ReportStatus {
        Integer WAITING = 1;
    }

    interface LevelType {
        Integer levelOne = 1;
        Integer levelTwo = 2;
    }
}
