/*
 * Holds one category record and a list of child category records, as a plain Serializable data
 * carrier with getters and setters and no logic of its own. The outer entity owns one
 * APPCategoryBean and an ArrayList of SonAppCategoryBean. The two nested types declare the same
 * ten fields but are separate classes, so a value of one cannot be assigned where the other is
 * expected. Nothing is validated on the way in or out.
 */
package com.weltavel.appmarket.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure.
 * Adding, removing or renaming a field changes that value, and instances serialized before the
 * change then fail to deserialize. Serializing this object also needs the nested beans to be
 * Serializable, which both are.
 */
public class ClassifyEntity implements Serializable {

    private APPCategoryBean APPCategory;
    /**
     * Has no initializer, so it is null until setSonAppCategory is called, and callers that
     * iterate it must check for null first.
     */
    private ArrayList<SonAppCategoryBean> SonAppCategory;

    public APPCategoryBean getAPPCategory() {
        return APPCategory;
    }

    public void setAPPCategory(APPCategoryBean APPCategory) {
        this.APPCategory = APPCategory;
    }

    public ArrayList<SonAppCategoryBean> getSonAppCategory() {
        // Returns the stored list itself, so any change a caller makes to it also changes this
        // entity.
        return SonAppCategory;
    }

    public void setSonAppCategory(ArrayList<SonAppCategoryBean> SonAppCategory) {
        // Stores the given reference as it is, and null is accepted.
        this.SonAppCategory = SonAppCategory;
    }

    /**
     * Being static nested, instances can be built and serialized without an outer ClassifyEntity.
     * Int fields that were never set read as 0, and String fields read as null.
     */
    public static class APPCategoryBean implements Serializable {

        private int Status;
        private String CategoryCode;
        private int ParentID;
        private String APPCategoryICO;
        private int APPCategoryID;
        private int Sort;
        private int ClassLayer;
        private int IsShowInNav;
        private String ClassList;
        private String APPCategoryName;

        public int getStatus() {
            return Status;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public String getCategoryCode() {
            return CategoryCode;
        }

        public void setCategoryCode(String CategoryCode) {
            this.CategoryCode = CategoryCode;
        }

        public int getParentID() {
            return ParentID;
        }

        public void setParentID(int ParentID) {
            this.ParentID = ParentID;
        }

        public String getAPPCategoryICO() {
            return APPCategoryICO;
        }

        public void setAPPCategoryICO(String APPCategoryICO) {
            this.APPCategoryICO = APPCategoryICO;
        }

        public int getAPPCategoryID() {
            return APPCategoryID;
        }

        public void setAPPCategoryID(int APPCategoryID) {
            this.APPCategoryID = APPCategoryID;
        }

        public int getSort() {
            return Sort;
        }

        public void setSort(int Sort) {
            this.Sort = Sort;
        }

        public int getClassLayer() {
            return ClassLayer;
        }

        public void setClassLayer(int ClassLayer) {
            this.ClassLayer = ClassLayer;
        }

        public int getIsShowInNav() {
            return IsShowInNav;
        }

        public void setIsShowInNav(int IsShowInNav) {
            this.IsShowInNav = IsShowInNav;
        }

        public String getClassList() {
            return ClassList;
        }

        public void setClassList(String ClassList) {
            this.ClassList = ClassList;
        }

        public String getAPPCategoryName() {
            return APPCategoryName;
        }

        public void setAPPCategoryName(String APPCategoryName) {
            this.APPCategoryName = APPCategoryName;
        }
    }

    /**
     * Field-for-field duplicate of APPCategoryBean with no shared supertype. Keeping the two field
     * sets matching takes an edit to both classes.
     */
    public static class SonAppCategoryBean implements Serializable {

        private int Status;
        private String CategoryCode;
        private int ParentID;
        private String APPCategoryICO;
        private int APPCategoryID;
        private int Sort;
        private int ClassLayer;
        private int IsShowInNav;
        private String ClassList;
        private String APPCategoryName;

        public int getStatus() {
            return Status;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public String getCategoryCode() {
            return CategoryCode;
        }

        public void setCategoryCode(String CategoryCode) {
            this.CategoryCode = CategoryCode;
        }

        public int getParentID() {
            return ParentID;
        }

        public void setParentID(int ParentID) {
            this.ParentID = ParentID;
        }

        public String getAPPCategoryICO() {
            return APPCategoryICO;
        }

        public void setAPPCategoryICO(String APPCategoryICO) {
            this.APPCategoryICO = APPCategoryICO;
        }

        public int getAPPCategoryID() {
            return APPCategoryID;
        }

        public void setAPPCategoryID(int APPCategoryID) {
            this.APPCategoryID = APPCategoryID;
        }

        public int getSort() {
            return Sort;
        }

        public void setSort(int Sort) {
            this.Sort = Sort;
        }

        public int getClassLayer() {
            return ClassLayer;
        }

        public void setClassLayer(int ClassLayer) {
            this.ClassLayer = ClassLayer;
        }

        public int getIsShowInNav() {
            return IsShowInNav;
        }

        public void setIsShowInNav(int IsShowInNav) {
            this.IsShowInNav = IsShowInNav;
        }

        public String getClassList() {
            return ClassList;
        }

        public void setClassList(String ClassList) {
            this.ClassList = ClassList;
        }

        public String getAPPCategoryName() {
            return APPCategoryName;
        }

        public void setAPPCategoryName(String APPCategoryName) {
            this.APPCategoryName = APPCategoryName;
        }
    }
}
