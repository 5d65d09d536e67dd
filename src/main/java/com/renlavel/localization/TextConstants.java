/*
 * Holds the app's user-facing texts as public static Strings that start with English values and
 * can be overwritten together with the texts of a chosen language. loadFromLocal reads a JSON file
 * whose path is MLanguagesFileManager.UnZipFolder joined by File.separator to
 * MLanguage.selectedLanguageShortCodeFile, parses it into one object and assigns each field from a
 * key of that object. The fields are the only state and are shared process-wide, so any reader
 * sees the initializer text or whatever the last parsed load left there. No exception leaves
 * loadFromLocal: a file that cannot be opened or parsed is reported with a printed stack trace and
 * leaves every field as it was.
 */
package com.renlavel.localization;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONObject;

/**
 * No instance is needed because every member is static. The fields are not final, so loadFromLocal
 * can replace them at any time. A caller that copies a value into its own variable keeps the old
 * text after a later load, while a caller that reads the field each time sees the new one.
 */
public class TextConstants {
	// Public Text Variables
	public static String M_GAME_NO_NETWORK_AVAIL = "No network available!";
	
	/**
	 * Set from key "welcome". That fallback equals this initializer, so a parsed file without the
	 * key gives back the English text.
	 */
	public static String M_Toast_Login_Welcome = "Welcome!";
	/**
	 * The three view-profile texts use keys "allfeeds", "myfeeds" and "Profiletext". JSON key
	 * lookup is case-sensitive, so the capital P in the last key must appear in the language file
	 * exactly as written.
	 */
	public static String M_View_Profile_Screen_TEXT_ALLFEEDS = "All Feeds";
	public static String M_View_Profile_Screen_TEXT_MYFEEDS = "My Feeds";
	public static String M_View_Profile_Screen_TEXT_PROFILE = "Profile";
	
	//Login Screen String
	public static String M_Login_Screen_EDITTXT_ENTEREMAIL = "Enter Email/Phone number";
	/**
	 * The initializer has no final period, but the fallback for key "enterdispname" ends with one.
	 * After a parsed load without that key, the text becomes "Enter display name." with the
	 * period.
	 */
	public static String M_Login_Screen_ENTER_DISPLAY_NAME = "Enter display name";
	/**
	 * Set from "enterconfirmpwd". M_Login_Screen_EDITTXT_ENTERPASSWORD two lines below uses the
	 * separate key "enterpwd", so the two password hints can differ.
	 */
	public static String M_Login_Screen_EDITTXT_ENTER_CONFIRM_PASSWORD = "Enter confirm Password";
	/**
	 * Set from key "conpwd" with its own current value as the fallback. A file without that key
	 * therefore leaves the field unchanged instead of resetting it. It is the last assignment in
	 * loadFromLocal.
	 */
	public static String M_Login_Screen_BUTTON_CONFIRM_PASSWORD = "Confirm Password";
	public static String M_Login_Screen_EDITTXT_ENTERPASSWORD = "Enter Password";
	public static String M_Login_Screen_BUTTON_LOGIN = "Login";
	public static String M_Login_Screen_BUTTON_FORGOT_PASSWORD = "Forgot Password";
	public static String M_Login_Screen_BUTTON_DONT_HAVE_ACCOUNT = "Don't Have account";
	/**
	 * The parentheses and spaces are part of the value. A translation under key "ortext" replaces
	 * the whole string, brackets included.
	 */
	public static String M_Login_Screen_TEXT_OR = "( or )";
	public static String M_Login_Screen_BUTTON_GUEST_LOGIN = "Login As Guest";
	public static String M_Login_Screen_PLEASE_WAIT = "Please wait...";
	public static String M_Login_Screen_LOGIN_SUCCESS = "Login Success.";
	public static String M_Login_Screen_LOGIN_FAILED = "Login failed,Please try again!";
	public static String M_Login_Screen_SIGN_UP = "Sign Up";
	public static String M_Login_Screen_UPDATE_PROFILE_SUCCESS = "Update Success.";
	public static String M_Login_Screen_UPDATE_PROFILE_FAILED = "Update failed,try again!";
	/**
	 * Shares key "entervalidemail" with M_Login_Screen_EDITTXT_ENTER_VALID_EMAIL, so after a load
	 * both hold the same text. When the key is missing, both get the lowercase fallback ending in
	 * a period, not this initializer's wording.
	 */
	public static String M_Login_Screen_ENTER_VALID_EMAIL = "Enter valid Email / Phone number!";
	public static String M_Login_Screen_FILE_SIZE_ERROR = "File size should be less than 5 MB.";
	public static String M_Login_Screen_PWD_ERROR1 = "Password & Confirm Password should be same.";
	public static String M_Login_Screen_VALID_PWD = "Enter valid password.";
	/**
	 * Shares key "enterdispname" with M_Login_Screen_ENTER_DISPLAY_NAME, so one entry in the
	 * language file sets both the validation message and the hint.
	 */
	public static String M_Login_Screen_VALID_DISPLAY_NAME = "Enter display name.";
	public static String M_Login_Screen_REG_FAILED = "Registration failed.";
	public static String M_Login_Screen_REG_SUCCESS = "Registration success,Please go back for login";
	public static String M_Login_Screen_TEXT_RENLAVEL_WELCOMETEXT = "Welcome to Renlavel,Enjoy the game play";
	public static String M_Login_Screen_TEXT_EDIT_PROFILE = "Edit your profile";
	/**
	 * This field and M_Login_Screen_BUTTON_UPDATE_PASSWORD are both read from the single key
	 * "updatepwd". The language file therefore cannot give the edit-text hint and the button
	 * different texts.
	 */
	public static String M_Login_Screen_EDITTXT_UPDATE_PASSWORD = "Update Password";
	public static String M_Login_Screen_BUTTON_UPDATE_PASSWORD = "Update Password";
	public static String M_Login_Screen_BUTTON_SUBMIT = "Submit";
	public static String M_Login_Screen_FORGOT_PWD_CHECK_EMAIL = "Please check your Email/Mobile for Password!";
	public static String M_Login_Screen_TRY_AGAIN = "Please try again later!";
	public static String M_Login_Screen_EDITTXT_ENTER_VALID_EMAIL = "Enter valid email / phone number.";
	public static String M_Login_Screen_GUEST_LOGIN_FAILED = "Guest login failed,try again!";
	
	/**
	 * Set from key "choosepic" with a literal fallback. M_USER_EDIT_PROFILE_PIC below is treated
	 * differently and keeps its current value when its key is absent.
	 */
	public static String M_USER_CHOOSE_PROFILE_PIC = "Choose Profile";
	public static String M_USER_EDIT_PROFILE_PIC = "Edit Picture";
	
	/**
	 * Set from keys "chooseaccnttxt", "enterpwdtocontinue" and "useanotheraccnt". Each has a
	 * fallback equal to its initializer.
	 */
	public static String M_participant_select_screen = "Choose an account to continue";
	public static String M_enter_pwd_to_continue = "Please enter password to continue";
	public static String M_USE_ANOTHER_ACCOUNT = "Use another account";
	
	//All Feeds
	public static String M_ALL_FEEDS_Screen_NO_DATA_AVAILABLE = 
			"No data available!";
	public static String M_ALL_FEEDS_Screen_BUTTON_UPLOADNEWPOST =  "Upload New Post";
	public static String M_ALL_FEEDS_Screen_BUTTON_WHATS_ON_MIND = "What's on your mind!";
	public static String M_ALL_FEEDS_Screen_BUTTON_UPLOAD_VIDEO = "Upload Video";
	public static String M_ALL_FEEDS_Screen_BUTTON_UPLOAD_POST = "Upload Photo";
	public static String M_ALL_FEEDS_Screen_TEXT_MORE = "More...";
	public static String M_ALL_FEEDS_Screen_BUTTON_CREATE_POST = "Create post";
	public static String M_ALL_FEEDS_Screen_TEXT_IMAGE = "Image";
	public static String M_ALL_FEEDS_Screen_TEXT_VIDEO = "Video";
	public static String M_ALL_FEEDS_Screen_BUTTON_POST = "Post";
	public static String M_ALL_FEEDS_Screen_TEXT_USER_ACIVITY = "User Activities";
	/**
	 * Leaderboard texts use keys "ldrtext", "highscore" and "ldrscores". The double underscore in
	 * the field name below is part of the identifier that callers must use.
	 */
	public static String M_ALL_FEEDS_Screen_LEADERBOARD_HEADING = "Leaderboards";
	public static String M_ALL_FEEDS_Screen_HIGHSCORE_HEADING = "High Scores";
	public static String M_ALL_FEEDS_Screen_LEADERBOARD__SCORES_IN="Leaderboard Scores in";
	
	/**
	 * Read from key "trnmttext", which also sets M_TOURNAMENTS_Screen_HEADING. Both tournament
	 * headings therefore always match after a load.
	 */
	public static String M_ALL_FEEDS_Screen_TOURNAMENTS_HEADING = "Tournaments";
	/**
	 * The fallback for key "trnmtscoresin" is spelled "Tournament Scores in", so after a parsed
	 * load without that key the capitalisation differs from this initializer.
	 */
	public static String M_ALL_FEEDS_Screen_TOURNAMENTS_SCORES_IN = "Tournament SCores in";
	/**
	 * Read from key "noscores", shared with M_TOURNAMENTS_Screen_NO_SCORES. Without the key, both
	 * get "No Scores available!", which replaces this initializer's wording.
	 */
	public static String M_ALL_FEEDS_Screen_NO_SCORES = "No scores available";
	/**
	 * This field and M_ALL_FEEDS_Screen_SCORE are both read from key "scoretext". They start with
	 * different casing ("Score" and "score") but hold the same text after any parsed load, with
	 * "Score" as the fallback.
	 */
	public static String M_ALL_FEEDS_Screen_TEXT_SCORE = "Score";
	public static String M_ALL_FEEDS_Screen_BEATS_HIGHT_SCORE = "Beats high score";
	public static String M_ALL_FEEDS_Screen_HIGHT_SCORE_IN = "High score in";
	public static String M_ALL_FEEDS_Screen_POSTED_ON = "Posted on";
	public static String M_ALL_FEEDS_Screen_POSTED_VIDEO_ON = "Posted video in";
	public static String M_ALL_FEEDS_Screen_POSTED_VIDEO = "Posted video";
	public static String M_ALL_FEEDS_Screen_SHARED_ON = "Shared on";
	public static String M_ALL_FEEDS_Screen_SHARED_IMAGE_ON = "Shared Image in";
	public static String M_ALL_FEEDS_Screen_SHARED_VIDEO_ON = "Shared Video in";
	/**
	 * Uses key "beatstext", while M_CHALLENGES_Screen_BEATS uses the separate key "beats". The two
	 * "beats" texts can therefore be translated independently.
	 */
	public static String M_ALL_FEEDS_Screen_BEATS = "Beats";
	public static String M_ALL_FEEDS_Screen_IN = "in";
	public static String M_ALL_FEEDS_Screen_SCORE = "score";
	
	/**
	 * Set from "peopletext", "loadingtext" and "anonymoustext". Each has a fallback equal to its
	 * initializer.
	 */
	public static String M_ALL_FEEDS_Screen_PEOPLE = "people";
	public static String M_ALL_FEEDS_Screen_LOADING = "Loading...";
	public static String M_ALL_FEEDS_Screen_ANONYMOUS = "Anonymous";
	/**
	 * Set from key "connectsocial". The field keeps its PROFILE prefix even though it sits among
	 * the all-feeds texts, so callers must use this exact name.
	 */
	public static String M_PROFILE_Screen_CONN_SOCIAL_ACC_HEADING = 
			"Connect with social accounts";
	public static String M_PROFILE_Screen_HEADING_FRIENDS = "Friends";
	/**
	 * Set from keys "connecttext" and "connectedtext". The upper-case English values are literal
	 * text and are not derived from any other field.
	 */
	public static String M_ALL_FEEDS_Screen_CONNECT = "CONNECT";
	public static String M_ALL_FEEDS_Screen_CONNECTED = "CONNECTED";
	public static String M_ALL_FEEDS_Screen_VIEW_MORE = "VIEW MORE";
	public static String M_ALL_FEEDS_Screen_NO_FRIENDS_AVAILABLE  = "No friends available!";
	
	/**
	 * Achievement texts use keys "achmtext", "oftext" and "unlocked". The short word "of" is a
	 * standalone value that can be translated on its own.
	 */
	public static String M_ACHIEVEMENTS_Screen_HEADING = "Achievements";
	public static String M_ACHIEVEMENTS_Screen_OF = "of";
	public static String M_ACHIEVEMENTS_Screen_TEXT_UNLOCKED = "Unlocked";
	
	/**
	 * The four friend-action result messages use keys ending in "success" and "fail". Each is
	 * paired with one add or remove label above.
	 */
	public static String M_PROFILE_ADD_FRIEND = "ADD FRIEND";
	public static String M_PROFILE_REMOVE_FRIEND = "REMOVE FRIEND";
	public static String M_PROFILE_ADD_FRIEND_SUCCESS = "Added to friend list successfully.";
	public static String M_PROFILE_ADD_FRIEND_FAIL = "Add friend failed!";
	public static String M_PROFILE_REMOVE_FRIEND_SUCCESS = "Removed from friend list successfully.";
	public static String M_PROFILE_REMOVE_FRIEND_FAIL = "Remove friend failed!";
	
	/**
	 * The trailing space is part of the value, and the fallback for key "myscore" keeps it. A
	 * translation that omits that space changes the text exactly as written.
	 */
	public static String M_LEADERBOARD_Screen_MY_SCORE = "My Score : ";
	/**
	 * The three leaderboard filter labels use keys "selecttext", "alltext" and "socialtext". Each
	 * fallback equals its initializer.
	 */
	public static String M_LEADERBOARD_Screen_TEXT_SELECT = "Select";
	public static String M_LEADERBOARD_Screen_TEXT_ALL = "All";
	public static String M_LEADERBOARD_Screen_TEXT_SOCIAL = "Social";
	
	/**
	 * The challenge words use separate keys: "challengestext", "challengetext", "challengedtext",
	 * "tobeat" and "beats". The plural and singular forms can therefore differ per language.
	 */
	public static String M_CHALLENGES_Screen_CHALLENGES = "Challenges";
	public static String M_CHALLENGES_Screen_CHALLENGE = "Challenge";
	public static String M_CHALLENGES_Screen_CHALLENGED = "challenged";
	public static String M_CHALLENGES_Screen_TO_BEAT = "to beat";
	public static String M_CHALLENGES_Screen_BEATS = "beats";
	public static String M_CHALLENGES_Screen_IGNORED = "Ignored";
	public static String M_CHALLENGES_Screen_IGNORE_FAILED = "Ignore failed";
	/**
	 * Read from key "youtetx", spelled exactly so. A language file that uses any other spelling
	 * leaves this field at the fallback "You".
	 */
	public static String M_CHALLENGES_Screen_YOU = "You";
	public static String M_CHALLENGES_Screen_YOUR = "Your";
	/**
	 * Read from key "declined", which also sets M_Waititng_Screen_DECLINED. After any parsed load
	 * the two match, and without the key both become "Declined" with a capital letter.
	 */
	public static String M_CHALLENGES_Screen_DECLINED = "declined";
	
	//Tournaments
	public static String M_TOURNAMENTS_Screen_HEADING = "Tournaments";
	public static String M_TOURNAMENTS_Screen_TEXT_VIEW = "View";
	public static String M_TOURNAMENTS_Screen_TEXT_PLAY = "Play";
	public static String M_TOURNAMENTS_Screen_TEXT_JOIN = "Join";
	public static String M_TOURNAMENTS_Screen_TEXT_CLAIM = "Claim";
	public static String M_TOURNAMENTS_Screen_TEXT_CLAIMED = "Claimed";
	public static String M_TOURNAMENTS_Screen_TEXT_EXPIRED = "Expired";
	public static String M_TOURNAMENTS_Screen_PRIXES = "Tournament Prizes";
	public static String M_TOURNAMENTS_Screen_DESCRIPTION = "Description";
	public static String M_TOURNAMENTS_Screen_TOURN_SCORES = "Tournament Scores";
	/**
	 * Shares key "noscores" with M_ALL_FEEDS_Screen_NO_SCORES. This initializer already equals the
	 * fallback, so a missing key leaves its text the same.
	 */
	public static String M_TOURNAMENTS_Screen_NO_SCORES = "No Scores available!";
	public static String M_TOURNAMENTS_Screen_JOIN_SUCCESS = "Joined successfully.";
	public static String M_TOURNAMENTS_Screen_JOIN_FAILED = "Failed,try again!";
	/**
	 * Set from key "endsin". Like other short fragments here, the value is a partial phrase and
	 * not a full sentence.
	 */
	public static String M_TOURNAMENTS_Screen_TOURN_ENDS_IN = "Ends in";
	public static String M_TOURNAMENTS_Screen_TOURN_EXPIRED = "Tournament was expired.";
	public static String M_TOURNAMENTS_Screen_REWARD_CLAIMED = "You already claimed your reward.";
	
	//Player Search Strings
	public static String M_Player_Search_Screen_TEXT_SEARCH = "Search players";
	public static String M_Player_Search_Screen_NO_PLAYERS_AVAIL = "No players available!";
	
	//Inbox Strings
	public static String M_Inbox_Screen_INBOX = "Inbox";
	/**
	 * Shares key "nodata" with M_ALL_FEEDS_Screen_NO_DATA_AVAILABLE. The fallback equals this
	 * initializer.
	 */
	public static String M_Inbox_Screen_NO_DATA_TRY_AGAIN = "No data available, Please try again!";
	public static String M_Inbox_Screen_NO_DATA_SOMETHING_WRONG = "Something went wrong, Please try again!";
	public static String M_Inbox_Screen_MATCH_INVITE = "Match Invite";
	public static String M_Inbox_Screen_YOUR_TURN_STARTED = "Your turn started";
	/**
	 * The value begins with an apostrophe followed by "s" and has no leading space. A translation
	 * under key "x_turn_started" replaces the whole fragment exactly as written.
	 */
	public static String M_Inbox_Screen_X_TURN_STARTED = "'s turn started";
	/**
	 * Uses key "accepttext", while M_Notifications_ACCEPT uses "accept". The upper-case inbox
	 * label and the notification label are therefore set separately.
	 */
	public static String M_Inbox_Screen_ACCEPT = "ACCEPT";
	public static String M_Inbox_Screen_IGNORE = "IGNORE";
	public static String M_Inbox_Screen_YOU_WON_MATCH = "You won the match";
	public static String M_Inbox_Screen_YOU_LOSE_MATCH = "You lose the match";
	public static String M_Inbox_Screen_MATCH_TIED = "Match tied";
	public static String M_Inbox_Screen_NO_RESULT = "No result found";
	public static String M_Inbox_Screen_REMATCH = "REMATCH";
	public static String M_Inbox_Screen_INVITATIONS = "Invitations";
	
	public static String M_Inbox_Screen_MY_TURN = "My Turn";
	/**
	 * Read from key "thier_turn", spelled exactly so. A file that uses another spelling leaves
	 * this field at its fallback.
	 */
	public static String M_Inbox_Screen_THEIR_TURN = "Their Turn";
	public static String M_Inbox_Screen_COMPLETED_MATCHES = "Completed Matches";
		
    //Status Of Match
	public static String M_Waititng_Screen_WAIT_PLAYERS = "Waiting For Players";
	/**
	 * Uses key "play", which is separate from the "playtext" key behind
	 * M_TOURNAMENTS_Screen_TEXT_PLAY.
	 */
	public static String M_Waititng_Screen_PLAY = "PLAY";
	public static String M_Waititng_Screen_LEAVE_ROOM = "LEAVE ROOM";
	public static String M_Waititng_Screen_NOT_INVITED = "Not invited";
	public static String M_Waititng_Screen_INVITED = "Invited";
	public static String M_Waititng_Screen_JOINED = "Joined";
	/**
	 * Shares key "declined" with M_CHALLENGES_Screen_DECLINED.
	 */
	public static String M_Waititng_Screen_DECLINED = "Declined";
	public static String M_Waititng_Screen_LEFT = "Left";
	public static String M_Waititng_Screen_FINISHED = "Finished";
	public static String M_Waititng_Screen_UNRESPONSIVE = "Unresponsive";
	
	//Notifications
	public static String M_Notifications_CHALLENGED_YOU = "challenged you in";
	public static String M_Notifications_INVITED_YOU = "Invited You to play";
	public static String M_Notifications_ACCEPT = "Accept";
	public static String M_Notifications_NEW_NOTIFICATION = "New Invitation";
	public static String M_Notifications_NEW_MATCH_NOTIFICATION = "New Match Invitation";
	public static String M_Notifications_DECLINED = "Decline";
	
	// Reads the selected language file and overrides the texts; keys missing from it keep their defaults
    public static void loadFromLocal() {
	    // The outer try catches everything after the read, including a JSONException from the
	    // constructor. Because parsing fails before the first assignment, a malformed file changes
	    // no field.
	    try {
	     // Collects the whole file in memory before parsing, because the JSONObject constructor
	     // needs the complete text.
	     StringBuilder builder = new StringBuilder();
	     try {
	      // FileReader decodes with the platform's default charset. Non-ASCII translations come
	      // through unchanged only when that charset matches the file's encoding.
	      BufferedReader br = new BufferedReader(new FileReader(MLanguagesFileManager.UnZipFolder +File.separator+MLanguage.selectedLanguageShortCodeFile));
	      String line = null;
	      // readLine strips each line terminator, and the loop appends '\n' in its place. For
	      // example, a file holding "{" and "}" on two lines becomes "{\n}\n". JSON treats these
	      // newlines as whitespace, so they do not affect parsing.
	      while ((line = br.readLine()) != null) {
	       builder.append(line).append('\n');
	      }
	      br.close();
	     } catch (Exception e) {
	      e.printStackTrace();
	     }
	     // An empty builder means nothing was read, so the fields keep their current values
	     // instead of being reset to the fallbacks. A file of only blank lines still produces
	     // newlines, passes this check and then fails parsing, which the outer catch handles.
	     if(!builder.toString().equals("")) {
	      // The text must be a single JSON object. An array, a bare value or trailing garbage
	      // makes the constructor throw.
	      JSONObject jobj = new JSONObject(builder.toString());
	      // optString returns the fallback when the key is missing or maps to JSON null, and
	      // otherwise returns the value's text, so a number 5 becomes "5". Because the fallback is
	      // a literal, a missing key resets the field to English even if an earlier load had set
	      // another language.
	      TextConstants.M_Login_Screen_EDITTXT_ENTEREMAIL = jobj.optString("enteremail" , "Enter Email/Phone number");
	      TextConstants.M_Login_Screen_EDITTXT_ENTER_VALID_EMAIL = jobj.optString("entervalidemail" , "Enter valid email / phone number.");
	      TextConstants.M_Login_Screen_EDITTXT_ENTERPASSWORD = jobj.optString("enterpwd" , "Enter Password");
	      TextConstants.M_Login_Screen_EDITTXT_ENTER_CONFIRM_PASSWORD = jobj.optString("enterconfirmpwd" , "Enter confirm Password");
	      TextConstants.M_Login_Screen_BUTTON_LOGIN = jobj.optString("logintext" , "Login");
		  // From here, each assignment follows the same rule: one key, one English fallback, and
		  // no check that the value is non-empty. An empty string in the file becomes an empty
		  // label.
		  TextConstants.M_Login_Screen_BUTTON_FORGOT_PASSWORD = jobj.optString("forgotpwd" , "Forgot Password");
		  TextConstants.M_Login_Screen_BUTTON_UPDATE_PASSWORD = jobj.optString("updatepwd" , "Update Password");
		  TextConstants.M_Login_Screen_BUTTON_DONT_HAVE_ACCOUNT = jobj.optString("donthaveaccount" , "Don't Have account");
		  TextConstants.M_Login_Screen_TEXT_OR = jobj.optString("ortext" , "( or )");
		  TextConstants.M_Login_Screen_BUTTON_GUEST_LOGIN = jobj.optString("loginasguest" , "Login As Guest");
		  TextConstants.M_Login_Screen_PLEASE_WAIT = jobj.optString("plzwait" , "Please wait...");
		  TextConstants.M_Login_Screen_LOGIN_SUCCESS = jobj.optString("loginsuccess" , "Login Success.");
		  TextConstants.M_Login_Screen_LOGIN_FAILED = jobj.optString("loginfail" , "Login failed,Please try again!");
		  TextConstants.M_Login_Screen_SIGN_UP = jobj.optString("signup" , "Sign Up");
		  TextConstants.M_Login_Screen_UPDATE_PROFILE_SUCCESS = jobj.optString("updatesuccess" , "Update Success.");
		  TextConstants.M_Login_Screen_UPDATE_PROFILE_FAILED = jobj.optString("updatefail" , "Update failed,try again!");
		  TextConstants.M_Login_Screen_FILE_SIZE_ERROR = jobj.optString("filesizeerrortext" , "File size should be less than 5 MB.");
		  TextConstants.M_Login_Screen_PWD_ERROR1 = jobj.optString("pwdmatchtext" , "Password & Confirm Password should be same.");
		  TextConstants.M_Login_Screen_VALID_PWD = jobj.optString("validpwd" , "Enter valid password.");
          // This line and the assignment to M_Login_Screen_ENTER_DISPLAY_NAME both read
          // "enterdispname". The file's entry therefore sets both fields, and without it both get
          // the period-ending fallback.
          TextConstants.M_Login_Screen_VALID_DISPLAY_NAME = jobj.optString("enterdispname" , "Enter display name.");
          TextConstants.M_Login_Screen_REG_FAILED = jobj.optString("regfail" , "Registration failed.");
          TextConstants.M_Login_Screen_REG_SUCCESS = jobj.optString("regsuccess" , "Registration success,Please go back for login");
		  TextConstants.M_Login_Screen_TEXT_RENLAVEL_WELCOMETEXT = jobj.optString("welcometext" , "Welcome to Renlavel,Enjoy the game play");
		  TextConstants.M_Login_Screen_TEXT_EDIT_PROFILE = jobj.optString("editprofile" , "Edit your profile");
		  // Reads the same "updatepwd" key as the button assignment above, so both update-password
		  // fields always hold one text after a load.
		  TextConstants.M_Login_Screen_EDITTXT_UPDATE_PASSWORD = jobj.optString("updatepwd" , "Update Password");
		  TextConstants.M_Login_Screen_BUTTON_SUBMIT = jobj.optString("submittext" , "Submit");
		  TextConstants.M_Login_Screen_FORGOT_PWD_CHECK_EMAIL = jobj.optString("plzcheckemail" , "Please check your Email/Mobile for Password!");
		  TextConstants.M_Login_Screen_TRY_AGAIN = jobj.optString("plztryagain" , "Please try again later!");
		  TextConstants.M_Login_Screen_ENTER_VALID_EMAIL = jobj.optString("entervalidemail" , "Enter valid email / phone number.");
		  TextConstants.M_Login_Screen_GUEST_LOGIN_FAILED = jobj.optString("guestloginfail" , "Guest login failed,try again!");
		  TextConstants.M_Login_Screen_ENTER_DISPLAY_NAME = jobj.optString("enterdispname" , "Enter display name.");
		  TextConstants.M_View_Profile_Screen_TEXT_ALLFEEDS = jobj.optString("allfeeds" , "All Feeds");
		  TextConstants.M_View_Profile_Screen_TEXT_MYFEEDS = jobj.optString("myfeeds" , "My Feeds");
		  TextConstants.M_View_Profile_Screen_TEXT_PROFILE = jobj.optString("Profiletext" , "Profile");
		  
		  //All Feeds
		  TextConstants.M_ALL_FEEDS_Screen_NO_DATA_AVAILABLE  = jobj.optString("nodata" , "No data available, Please try again!");
		  TextConstants.M_ALL_FEEDS_Screen_BUTTON_UPLOADNEWPOST = jobj.optString("uploadpost" , "Upload New Post");
		  TextConstants.M_ALL_FEEDS_Screen_BUTTON_WHATS_ON_MIND = jobj.optString("wtsonurmind" , "What's on your mind!");
		  TextConstants.M_ALL_FEEDS_Screen_BUTTON_UPLOAD_VIDEO = jobj.optString("uploadvideo" , "Upload Video");
		  TextConstants.M_ALL_FEEDS_Screen_BUTTON_UPLOAD_POST = jobj.optString("uploadphoto" , "Upload Photo");
		  // The key is "motetext" exactly as written. Entries must match it character for
		  // character to replace the "More..." text.
		  TextConstants.M_ALL_FEEDS_Screen_TEXT_MORE = jobj.optString("motetext" , "More...");
		  TextConstants.M_ALL_FEEDS_Screen_BUTTON_CREATE_POST = jobj.optString("createpost" , "Create post");
		  TextConstants.M_ALL_FEEDS_Screen_TEXT_IMAGE = jobj.optString("imagetext" , "Image");
		  TextConstants.M_ALL_FEEDS_Screen_TEXT_VIDEO = jobj.optString("videotext" , "Video");
		  TextConstants.M_ALL_FEEDS_Screen_BUTTON_POST = jobj.optString("post" , "Post");
		  TextConstants.M_ALL_FEEDS_Screen_TEXT_USER_ACIVITY = jobj.optString("useractivity" , "User Activities");
		  TextConstants.M_ALL_FEEDS_Screen_LEADERBOARD_HEADING = jobj.optString("ldrtext" , "Leaderboards");
		  TextConstants.M_ALL_FEEDS_Screen_HIGHSCORE_HEADING  = jobj.optString("highscore" , "High Scores");
		  TextConstants.M_ALL_FEEDS_Screen_LEADERBOARD__SCORES_IN= jobj.optString("ldrscores" , "Leaderboard Scores in");
		  TextConstants.M_ALL_FEEDS_Screen_TOURNAMENTS_HEADING = jobj.optString("trnmttext" , "Tournaments");
		  // The fallback here capitalises "Scores", so this field can differ from its initializer
		  // after a parsed load that lacks "trnmtscoresin".
		  TextConstants.M_ALL_FEEDS_Screen_TOURNAMENTS_SCORES_IN = jobj.optString("trnmtscoresin" , "Tournament Scores in");
		  TextConstants.M_ALL_FEEDS_Screen_NO_SCORES = jobj.optString("noscores" , "No Scores available!");
		  TextConstants.M_ALL_FEEDS_Screen_TEXT_SCORE = jobj.optString("scoretext" , "Score");
		  TextConstants.M_ALL_FEEDS_Screen_BEATS_HIGHT_SCORE = jobj.optString("beatshighscore" , "Beats high score");
		  TextConstants.M_ALL_FEEDS_Screen_HIGHT_SCORE_IN = jobj.optString("highscorein" , "High score in");
		  TextConstants.M_ALL_FEEDS_Screen_POSTED_ON = jobj.optString("postedon" , "Posted on");
		  TextConstants.M_ALL_FEEDS_Screen_POSTED_VIDEO_ON = jobj.optString("postedvideoin" , "Posted video in");
		  TextConstants.M_ALL_FEEDS_Screen_POSTED_VIDEO = jobj.optString("postedvideo" , "Posted video");
		  TextConstants.M_ALL_FEEDS_Screen_SHARED_ON = jobj.optString("sharedon" , "Shared on");
		  TextConstants.M_ALL_FEEDS_Screen_SHARED_IMAGE_ON = jobj.optString("sharedimgon" , "Shared Image in");
		  TextConstants.M_ALL_FEEDS_Screen_SHARED_VIDEO_ON = jobj.optString("sharedvideoon" , "Shared Video in");
		  TextConstants.M_ALL_FEEDS_Screen_BEATS = jobj.optString("beatstext" , "Beats");
		  TextConstants.M_ALL_FEEDS_Screen_IN = jobj.optString("intext" , "in");
		  // Reads "scoretext" a second time, so M_ALL_FEEDS_Screen_SCORE and
		  // M_ALL_FEEDS_Screen_TEXT_SCORE end up identical, both "Score" when the key is missing.
		  TextConstants.M_ALL_FEEDS_Screen_SCORE = jobj.optString("scoretext" , "Score");
		  TextConstants.M_ALL_FEEDS_Screen_PEOPLE = jobj.optString("peopletext" , "people");
		  TextConstants.M_ALL_FEEDS_Screen_LOADING = jobj.optString("loadingtext" , "Loading...");
		  TextConstants.M_ALL_FEEDS_Screen_ANONYMOUS = jobj.optString("anonymoustext" , "Anonymous");
		  TextConstants.M_PROFILE_Screen_CONN_SOCIAL_ACC_HEADING = jobj.optString("connectsocial" , "Connect with social accounts");
		  TextConstants.M_PROFILE_Screen_HEADING_FRIENDS = jobj.optString("frndstext" , "Friends");
		  TextConstants.M_ALL_FEEDS_Screen_CONNECT = jobj.optString("connecttext" , "CONNECT");
		  TextConstants.M_ALL_FEEDS_Screen_CONNECTED = jobj.optString("connectedtext" , "CONNECTED");
		  TextConstants.M_ALL_FEEDS_Screen_VIEW_MORE = jobj.optString("viewmore" , "VIEW MORE");
		  TextConstants.M_ALL_FEEDS_Screen_NO_FRIENDS_AVAILABLE  = jobj.optString("nofrnds" , "No friends available!");
		  
		  TextConstants.M_GAME_NO_NETWORK_AVAIL = jobj.optString("nonetwork" , "No network available!");
		  TextConstants.M_ACHIEVEMENTS_Screen_HEADING = jobj.optString("achmtext" , "Achievements");
		  TextConstants.M_ACHIEVEMENTS_Screen_OF = jobj.optString("oftext" , "of");
		  TextConstants.M_ACHIEVEMENTS_Screen_TEXT_UNLOCKED = jobj.optString("unlocked" , "Unlocked");
		  TextConstants.M_PROFILE_ADD_FRIEND = jobj.optString("addfrnd" , "ADD FRIEND");
		  TextConstants.M_PROFILE_REMOVE_FRIEND = jobj.optString("removefrnd" , "REMOVE FRIEND");
		  TextConstants.M_PROFILE_ADD_FRIEND_SUCCESS = jobj.optString("addfrndsuccess" , "Added to friend list successfully.");
		  TextConstants.M_PROFILE_ADD_FRIEND_FAIL = jobj.optString("addfrndfail" , "Add friend failed!");
		  TextConstants.M_PROFILE_REMOVE_FRIEND_SUCCESS  = jobj.optString("removefrndsuccess" , "Removed from friend list successfully.");
		  TextConstants.M_PROFILE_REMOVE_FRIEND_FAIL  = jobj.optString("removefrndfail" , "Remove friend failed!");
		  // The fallback keeps the trailing space of the initializer, so the English text is
		  // unchanged when "myscore" is absent.
		  TextConstants.M_LEADERBOARD_Screen_MY_SCORE = jobj.optString("myscore" , "My Score : ");
		  TextConstants.M_LEADERBOARD_Screen_TEXT_SELECT = jobj.optString("selecttext" , "Select");
		  TextConstants.M_LEADERBOARD_Screen_TEXT_ALL = jobj.optString("alltext" , "All");
		  TextConstants.M_LEADERBOARD_Screen_TEXT_SOCIAL = jobj.optString("socialtext" , "Social");
		  TextConstants.M_CHALLENGES_Screen_CHALLENGES = jobj.optString("challengestext" , "Challenges");
		  TextConstants.M_CHALLENGES_Screen_CHALLENGE = jobj.optString("challengetext" , "Challenge");
		  // The fallback "challenged" matches the lowercase initializer, so a load without
		  // "challengedtext" keeps the casing.
		  TextConstants.M_CHALLENGES_Screen_CHALLENGED = jobj.optString("challengedtext" , "challenged");
		  TextConstants.M_CHALLENGES_Screen_TO_BEAT = jobj.optString("tobeat" , "to beat");
		  TextConstants.M_CHALLENGES_Screen_BEATS = jobj.optString("beats" , "beats");
		  TextConstants.M_CHALLENGES_Screen_IGNORED = jobj.optString("ignored" , "Ignored");
		  TextConstants.M_CHALLENGES_Screen_IGNORE_FAILED = jobj.optString("ignorefail" , "Ignore failed");
		  // The key "youtetx" must appear in that spelling in the language file for this text to
		  // be translated.
		  TextConstants.M_CHALLENGES_Screen_YOU = jobj.optString("youtetx" , "You");
		  TextConstants.M_CHALLENGES_Screen_YOUR = jobj.optString("yourtext" , "Your");
		  // The fallback "Declined" is capitalised while the initializer is lowercase. After a
		  // parsed load without "declined", this field and M_Waititng_Screen_DECLINED both read
		  // "Declined".
		  TextConstants.M_CHALLENGES_Screen_DECLINED = jobj.optString("declined" , "Declined");
		  // Second read of "trnmttext". It sets the tournaments-screen heading to the same text as
		  // the all-feeds tournaments heading.
		  TextConstants.M_TOURNAMENTS_Screen_HEADING = jobj.optString("trnmttext" , "Tournaments");
		  TextConstants.M_TOURNAMENTS_Screen_TEXT_VIEW = jobj.optString("viewtext" , "View");
		  TextConstants.M_TOURNAMENTS_Screen_TEXT_PLAY = jobj.optString("playtext" , "Play");
		  TextConstants.M_TOURNAMENTS_Screen_TEXT_JOIN = jobj.optString("jointext" , "Join");
		  TextConstants.M_TOURNAMENTS_Screen_TEXT_CLAIM = jobj.optString("claimtext" , "Claim");
		  TextConstants.M_TOURNAMENTS_Screen_TEXT_CLAIMED = jobj.optString("claimedtext" , "Claimed");
		  TextConstants.M_TOURNAMENTS_Screen_TEXT_EXPIRED = jobj.optString("expiretext" , "Expired");
		  TextConstants.M_TOURNAMENTS_Screen_PRIXES = jobj.optString("trnmtprizes" , "Tournament Prizes");
		  TextConstants.M_TOURNAMENTS_Screen_DESCRIPTION = jobj.optString("desctext" , "Description");
		  TextConstants.M_TOURNAMENTS_Screen_TOURN_SCORES = jobj.optString("trnmtscores" , "Tournament Scores");
		  // Second read of "noscores". It gives the tournaments screen the same "no scores" text
		  // as the all-feeds screen.
		  TextConstants.M_TOURNAMENTS_Screen_NO_SCORES = jobj.optString("noscores" , "No Scores available!");
		  TextConstants.M_TOURNAMENTS_Screen_JOIN_SUCCESS = jobj.optString("joinsuccess" , "Joined successfully.");
		  TextConstants.M_TOURNAMENTS_Screen_JOIN_FAILED = jobj.optString("joinfail" , "Failed,try again!");
		  TextConstants.M_TOURNAMENTS_Screen_TOURN_ENDS_IN = jobj.optString("endsin" , "Ends in");
		  TextConstants.M_TOURNAMENTS_Screen_TOURN_EXPIRED = jobj.optString("trnmtexpired" , "Tournament was expired.");
		  TextConstants.M_TOURNAMENTS_Screen_REWARD_CLAIMED = jobj.optString("alreadyclaimed" , "You already claimed your reward.");
		  TextConstants.M_Player_Search_Screen_TEXT_SEARCH = jobj.optString("searchplayers" , "Search players");
		  TextConstants.M_Player_Search_Screen_NO_PLAYERS_AVAIL = jobj.optString("noplayers" , "No players available!");
		  TextConstants.M_Inbox_Screen_INBOX = jobj.optString("inbox" , "Inbox");
		  TextConstants.M_Inbox_Screen_NO_DATA_TRY_AGAIN = jobj.optString("nodata" , "No data available, Please try again!");
		  TextConstants.M_Inbox_Screen_NO_DATA_SOMETHING_WRONG  = jobj.optString("smtngwrong" , "Something went wrong, Please try again!");
		  TextConstants.M_Inbox_Screen_MATCH_INVITE = jobj.optString("matchinvite" , "Match Invite");
		  TextConstants.M_Inbox_Screen_YOUR_TURN_STARTED = jobj.optString("yourturnstarted" , "Your turn started");
		  // The key contains underscores, unlike most keys in this method, and has to be written
		  // the same way in the language file.
		  TextConstants.M_Inbox_Screen_X_TURN_STARTED = jobj.optString("x_turn_started" , "'s turn started");
		  TextConstants.M_Inbox_Screen_ACCEPT = jobj.optString("accepttext" , "ACCEPT");
		  TextConstants.M_Inbox_Screen_IGNORE = jobj.optString("ignoretext" , "IGNORE");
		  TextConstants.M_Inbox_Screen_YOU_WON_MATCH  = jobj.optString("u_won_mtch" , "You won the match");
		  TextConstants.M_Inbox_Screen_YOU_LOSE_MATCH = jobj.optString("u_lose_mtch" , "You lose the match");
		  TextConstants.M_Inbox_Screen_MATCH_TIED = jobj.optString("mtch_tied" , "Match tied");
		  TextConstants.M_Inbox_Screen_NO_RESULT = jobj.optString("noresult" , "No result found");
		  TextConstants.M_Inbox_Screen_REMATCH = jobj.optString("rematch" , "REMATCH");
		  TextConstants.M_Inbox_Screen_INVITATIONS = jobj.optString("invtext" , "Invitations");
		  TextConstants.M_Inbox_Screen_MY_TURN = jobj.optString("my_turn" , "My Turn");
		  // Key "thier_turn" is looked up exactly as spelled, because JSON key lookup is case- and
		  // spelling-sensitive.
		  TextConstants.M_Inbox_Screen_THEIR_TURN = jobj.optString("thier_turn" , "Their Turn");
		  TextConstants.M_Inbox_Screen_COMPLETED_MATCHES = jobj.optString("cmpltd_mtch" , "Completed Matches");
		  TextConstants.M_Waititng_Screen_WAIT_PLAYERS = jobj.optString("wait_for_players" , "Waiting For Players");
		  // Key "play" sets only this waiting-screen text. The tournaments' "Play" comes from
		  // "playtext".
		  TextConstants.M_Waititng_Screen_PLAY = jobj.optString("play" , "PLAY");
		  TextConstants.M_Waititng_Screen_LEAVE_ROOM = jobj.optString("leave_room" , "LEAVE ROOM");
		  TextConstants.M_Waititng_Screen_NOT_INVITED = jobj.optString("not_invited" , "Not invited");
		  TextConstants.M_Waititng_Screen_INVITED = jobj.optString("invited" , "Invited");
		  TextConstants.M_Waititng_Screen_JOINED = jobj.optString("joined" , "Joined");
		  // Second read of "declined", keeping this field equal to M_CHALLENGES_Screen_DECLINED
		  // after every parsed load.
		  TextConstants.M_Waititng_Screen_DECLINED  = jobj.optString("declined" , "Declined");
		  TextConstants.M_Waititng_Screen_LEFT = jobj.optString("left" , "Left");
		  TextConstants.M_Waititng_Screen_FINISHED = jobj.optString("finished" , "Finished");
		  TextConstants.M_Waititng_Screen_UNRESPONSIVE = jobj.optString("unresponsive" , "Unresponsive");
		  TextConstants.M_Notifications_CHALLENGED_YOU = jobj.optString("challenged_you" , "challenged you in");
		  TextConstants.M_Notifications_INVITED_YOU = jobj.optString("invited_to_play" , "Invited You to play");
		  // Key "accept" feeds only the notification label. The inbox's upper-case label comes
		  // from "accepttext".
		  TextConstants.M_Notifications_ACCEPT = jobj.optString("accept" , "Accept");
		  TextConstants.M_Notifications_NEW_NOTIFICATION = jobj.optString("new_inv" , "New Invitation");
		  TextConstants.M_Notifications_NEW_MATCH_NOTIFICATION = jobj.optString("new_mtch_inv" , "New Match Invitation");
		  TextConstants.M_Notifications_DECLINED = jobj.optString("decline" , "Decline");
		  // Set from "welcome". The fallback equals the initializer, so a missing key always
		  // yields the English greeting.
		  TextConstants.M_Toast_Login_Welcome = jobj.optString("welcome" , "Welcome!");
		  TextConstants.M_participant_select_screen = jobj.optString("chooseaccnttxt" , "Choose an account to continue");
		  TextConstants.M_enter_pwd_to_continue = jobj.optString("enterpwdtocontinue" , "Please enter password to continue");
		  TextConstants.M_USE_ANOTHER_ACCOUNT = jobj.optString("useanotheraccnt" , "Use another account");
		  TextConstants.M_USER_CHOOSE_PROFILE_PIC = jobj.optString("choosepic" , "Choose Profile");
		  // Unlike most lines above, this fallback is the field's own current value. A file
		  // without "editpic" keeps whatever text the field already had, including text from an
		  // earlier load.
		  TextConstants.M_USER_EDIT_PROFILE_PIC = jobj.optString("editpic" , TextConstants.M_USER_EDIT_PROFILE_PIC);
		  // Uses the same own-value fallback as the line above, so a missing "conpwd" leaves
		  // M_Login_Screen_BUTTON_CONFIRM_PASSWORD untouched.
		  TextConstants.M_Login_Screen_BUTTON_CONFIRM_PASSWORD = jobj.optString("conpwd" , TextConstants.M_Login_Screen_BUTTON_CONFIRM_PASSWORD);
	      }
	    }catch(Exception e){
	     // Parse and other runtime exceptions end up here. Fields assigned before the exception
	     // keep their new values, and the rest keep their old ones.
	     e.printStackTrace();
	    }
	   }
    
}
