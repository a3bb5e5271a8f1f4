package com.weltavel.device;

public class ApiConstants {

    public static final String BASE_URL = "https://api.example";
    /**
     * Append CLIENT_ID_PARAM directly after the path because it opens with '?'; AUTH_KEY_PARAM
     * follows with '&'.
     */
    public static final String CLIENT_ID_PARAM = "?clientID=YOUR_CLIENT_ID";
    public static final String AUTH_KEY_PARAM = "&authKey=YOUR_AUTH_KEY";

    public static final String USER_MAPPING_PATH = "/api/User/Mapping";
    public static final String ADD_HARDWARE_INFO_PATH = "/API/HardwareInfo/AddHardwareInfo";

}
