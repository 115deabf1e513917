package cn.soldalix.groups.logic.transport.data;

/** The accompaniment music list: its medias and paging, as SelectAccompanimentFragment reads it. */
public class AccompanimentMusicResp extends SearchResultResp {
}
