/*
 * Wraps one AppEntity together with a list of AppEntity entries, and reports a list-item type from
 * that list. A multi-type adapter from BaseRecyclerViewAdapterHelper uses this type to choose
 * between a single-app row and a grouped row.
 */
package com.weltavel.appmarket.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;

public class RankingDownloadTaskEntity implements MultiItemEntity {

    public RankingDownloadTaskEntity() {

    }

    public RankingDownloadTaskEntity(AppEntity entity) {
        this.entity = entity;
    }

    private AppEntity entity;
    /**
     * Starts as an empty list, so a new instance reports TYPE_APP. It must stay non-null because
     * getItemType calls isEmpty on it.
     */
    private ArrayList<AppEntity> downloadTaskEntities = new ArrayList<>();

    public AppEntity getEntity() {
        return entity;
    }

    public void setEntity(AppEntity entity) {
        this.entity = entity;
    }

    public ArrayList<AppEntity> getDownloadTaskEntities() {
        return downloadTaskEntities;
    }

    public void setDownloadTaskEntities(ArrayList<AppEntity> downloadTaskEntities) {
        this.downloadTaskEntities = downloadTaskEntities;
    }

    @Override
    public String toString() {
        return "RankingDownloadTaskEntity{" +
                "entity=" + entity +
                ", downloadTaskEntities=" + downloadTaskEntities +
                '}';
    }

    @Override
    public int getItemType() {
        // An empty list gives TYPE_APP (1), and a list with one or more entries gives TYPE_PACK
        // (2).
        return downloadTaskEntities.isEmpty() ? TYPE_APP : TYPE_PACK;
    }

    public static final int TYPE_APP = 1;
    public static final int TYPE_PACK = 2;
}
