/*
 * Holds the fixed server addresses, endpoint path endings, media base URLs and HTTP status codes
 * used by the app's API calls, all as public static final constants with no behaviour. RestHelpers
 * joins baseUrl and an ending from this class with a "/" between them, while the media URLs here
 * are built by plain string concatenation onto baseUrlForHappy.
 */
package api;

public class ApiConfig {

    /**
     * BASE and LIVE hold the same address as baseUrlForHappy; no other constant in this class is
     * built from BASE, DEV, DEV_LEV or LIVE.
     */
    public static final String BASE = "http://api.service.example";


    /**
     * DEV and DEV_LEV name two hosts different from LIVE; the derived media URLs below read
     * baseUrlForHappy, and baseUrl is its own literal, so neither follows these values.
     */
    public static final String DEV = "http://dev.service.example";
    public static final String DEV_LEV = "http://dev2.service.example";
    public static final String LIVE = "http://api.service.example";


    /**
     * base url of the api
     */
    public static final String baseUrl = "http://api.service.example/api/v1";


    /**
     * Root for the media URLs below; it has no trailing slash, so each suffix added to it supplies
     * its own leading slash.
     */
    public static final String baseUrlForHappy = "http://api.service.example";
    /**
     * Same host as baseUrlForHappy but ending in a slash, so a relative file path can be appended
     * to it directly.
     */
    public static final String baseUrlForMedia = "http://api.service.example/";


    /* Method url endings */
    //-------------------------------User Server methods -------------------
    public static final String registerUserMethodUrl = "user/register";
    public static final String verifySmsCodeMethodUrl = "user/register/verify";
    public static final String loginUserMethodUrl = "user/login";
    public static final String loginVerifySmsCodeMethodUrl = "user/login/verify";
    public static final String getUserDataUrl = "user/profile";
    public static final String saveUserDataUrl = "user/profile/update";
    public static final String sendMyHappyToApi = "/my-happy/update-stats";
    public static final String sendContactListToServer = "user/contacts";
    public static final String getCountryCodeApi = "/country/list";
    public static final String saveImageMessage = "/picture";
    public static final String getMyGroupsUrl = "chat/group/list";
    public static final String saveGroupChat = "/chat/group";
    /**
     * groupUrl ends with a slash and membersForGroup, addGroupMembers and removeGroupMember start
     * with one, so any text placed between them forms its own path segment.
     */
    public static final String groupUrl = "/chat/group/";
    public static final String membersForGroup = "/members";
    public static final String addGroupMembers = "/members/add";
    public static final String removeGroupMember = "/members/remove";
    public static final String getMessageChatList = "chat/archived";
    public static final String getGroupMessageChatList = "chat/archived/group";
    public static final String getMessagePartnerList = "chat/recent";
    public static final String archiveAllChatsUrl = "chat/archived/zip";
    public static final String clearAllChatsUrl = "chat/history/delete";
    public static final String getSettingsInformationsUrl = "settings";
    public static final String saveBlockingContactsUrl = "user/block_contacts";

    public static final String saveNotificationToken = "user/device-token";
    public static final String endChatToApiUrl = "/chat/with/ended";
    public static final String searchInChats = "chat/search";
    public static final String saveFavouriteContactsUrl = "user/contacts/update";
    public static final String getMyHappies = "/my-happy/traffic";
    public static final String getSentMyHappies = "/my-happy/traffic/sent";
    public static final String getReceivedMyHappies = "/my-happy/traffic/received";
    public static final String getCreatedMyHappies = "/my-happy/created-by-me";
    public static final String getMyHappiesByUserIdApi = "/my-happy/traffic/received/with";
    public static final String getGroupChatMediaApi = "/my-happy/traffic/group/received/with";
    public static final String muteUserToApiUrl = "/user/mute";
    public static final String unMuteUserToApiUrl = "/user/unmute";
    public static final String deleteChatToApiUrl = "/chat/history/delete/with";
    public static final String startChatToApiUrl = "/chat/with/started";
    public static final String deleteMessageToApi = "/chat/message/delete/";
    public static final String sendPushNotification = "/user/pushnotification";
    public static final String getMyHappyDetails = "/get-my-happy-details/";
    public static final String nudgeSomebody = "/nudge";
    public static final String smileSomebody = "/smile";
    public static final String getMyHappyCategories = "/my-happy/categories";
    public static final String getMyHappyCategoryItemsById = "/my-happy/categories/";
    public static final String getQuotesApi = "/my-happy/quotes";
    public static final String uploadAudioFileUrl = "/audio";
    public static final String uploadVideoFileUrl = "/video";
    public static final String uploadMyHappy = "/my-happy";

    public static final String updateMyHappyDetailsToApi = "/my-happy/details/";
    public static final String getCharts = "/user/contacts/getcharts";
    public static final String removeUserProfileImageApi = "user/profile/picture/remove";
    public static final String deleteMyAccount = "user/delete";
    /**
     * Unlike the other endings, this is a complete absolute URL on a different host, so it works
     * without any root URL in front.
     */
    public static final String inviteToMyHappy = "https://www.service.example/download";
    public static final String saveUserProfilePictureUrl = "/user/profile/picture";
    public static final String hideOrShowReceipts = "/user/receipts";
    public static final String updateUrl = "/update";

    public static final String imageBaseUrl = baseUrlForHappy + "/users/";
    public static final String imageBaseUrlMyHappy = baseUrlForHappy + "/my-happy/";
    public static final String imageBaseUrlMessage = baseUrlForHappy + "//uploads/";
    public static final String imageBaseUrlHappyCategories = baseUrlForHappy + "//categories/";
    public static final String imageBaseGroupMessage = baseUrlForHappy + "//muc/";

    /**
     * These two have no trailing slash, unlike the image bases above, so a file name appended to
     * them needs its own leading "/".
     */
    public static final String uploadedAudioFileUrl = baseUrlForHappy + "//audio_uploads";
    public static final String uploadedVideoFileUrl = baseUrlForHappy + "//video_uploads";


    // api response codes
    public static final int API_RESPONSE_REQUEST_SUCCESSFUL = 200;
    /**
     * Standard HTTP status values, named for comparison against a response's status code.
     */
    public static final int API_RESPONSE_BAD_REQUEST = 400;
    public static final int API_RESPONSE_UNAUTHORIZED = 401;
    public static final int API_RESPONSE_FORBIDDEN = 403;
    public static final int API_RESPONSE_NOT_FOUND = 404;
    public static final int API_RESPONSE_METHOD_NOT_ALLOWED = 405;
    public static final int API_RESPONSE_SERVICE_UNAVAILABLE = 503;
    public static final int API_RESPONSE_INTERNAL_SERVER_ERROR = 500;


}
