package com.norlavex.game.bean;

/**
 * Parses a game command sent by the engine through nativeGetMessage.
 * <p>
 * A command is its id and its arguments joined by "@", id first: "1001@Channel_login_callback@0"
 * gives the array {"1001", "Channel_login_callback", "0"}. The id sits at index 0 and the arguments
 * are read by position from index 1. Empty arguments keep their position, so "2006@1@@t@x@" has
 * six elements. An argument cannot contain "@"; the show-input command (300) therefore joins its
 * leading elements back with "@".
 * <p>
 * The typed commands below read their arguments by the positions that their javadoc names. A
 * typed getter whose callers check for null returns null when the command has fewer elements than
 * those positions; the others always return a command.
 */
public class EglsGameCommander {

	/** The separator between the id and the arguments. */
	private static final String SEPARATOR = "@";

	/**
	 * Parses one command line.
	 *
	 * @param content the command, "id@arg1@arg2..."
	 * @return the command
	 * @throws NumberFormatException if the first element is not a decimal id
	 */
	public static GameCommand create(String content) {
		return new GameCommand(content);
	}

	/**
	 * One game command: its id and the whole "@"-separated array, id included.
	 */
	public static class GameCommand {

		private final String[] commandArray;

		private final int commandId;

		private GameCommand(String content) {
			commandArray = content.split(SEPARATOR, -1);
			commandId = Integer.parseInt(commandArray[0].trim());
		}

		/** @return the command id, element 0 */
		public int getCommandId() {
			return commandId;
		}

		/** @return every element, the id at index 0 and the arguments from index 1 */
		public String[] getCommandArray() {
			return commandArray;
		}

		/** @return the number of elements, the id included */
		public int getCommandSize() {
			return commandArray.length;
		}

		/** @return the login command (1001), or null when [1] or [2] is missing */
		public LoginCmd getLoginCmd() {
			return getCommandSize() > 2 ? new LoginCmd(commandArray) : null;
		}

		/** @return the logout command (1002) */
		public LogoutCmd getLogoutCmd() {
			return new LogoutCmd();
		}

		/** @return the user center command (1003) */
		public UserCenterCmd getUserCenterCmd() {
			return new UserCenterCmd();
		}

		/** @return the switch account command (1004) */
		public SwitchAccountCmd getSwitchAccountCmd() {
			return new SwitchAccountCmd();
		}

		/** @return the float menu command (1005), or null when [1] is missing */
		public SetFloatViewCmd getSetFloatViewCmd() {
			return getCommandSize() > 1 ? new SetFloatViewCmd(commandArray) : null;
		}

		/** @return the purchase command (1006), never null; missing arguments read as "" or 0 */
		public PurchaseCmd getPurchaseCmd() {
			return new PurchaseCmd(commandArray);
		}

		/** @return the customer service command (1007) */
		public CustomerServiceCmd getCustomerServiceCmd() {
			return new CustomerServiceCmd();
		}

		/** @return the user info command (1011 to 1017) */
		public UserInfoSubmitCmd getUserInfoSubmitCmd() {
			return new UserInfoSubmitCmd();
		}

		/** @return the beginner mission command (1018), or null when [1] or [2] is missing */
		public BeginnerMissionStatusCmd getBeginnerMissionStatusCmd() {
			return getCommandSize() > 2 ? new BeginnerMissionStatusCmd(commandArray) : null;
		}

		/** @return the resources status command (1019), or null when [1] or [2] is missing */
		public GameResourcesStatusCmd getGameResourcesStatusCmd() {
			return getCommandSize() > 2 ? new GameResourcesStatusCmd(commandArray) : null;
		}

		/** @return the channel share command (1031 to 1036) */
		public ShareCmd getShareCmd() {
			return new ShareCmd();
		}

		/** @return the SDK share command (1028), or null when any of [1] to [5] is missing */
		public SDKShareCmd getSDKShareCmd() {
			return getCommandSize() > 5 ? new SDKShareCmd(commandArray) : null;
		}

		/** @return the game activity command (1039) */
		public GameActivityCmd getGameActivityCmd() {
			return new GameActivityCmd();
		}

		/** @return the system share command (2006), never null; missing arguments read as "" or 0 */
		public SystemShareCmd getSystemShareCmd() {
			return new SystemShareCmd(commandArray);
		}
	}

	/** The element at index, or "" when the array is shorter. */
	private static String arg(String[] array, int index) {
		return index < array.length ? array[index] : "";
	}

	/** The element at index as an int, or 0 when the array is shorter or the element is empty. */
	private static int intArg(String[] array, int index) {
		String value = arg(array, index).trim();
		return value.length() == 0 ? 0 : Integer.parseInt(value);
	}

	/**
	 * Login, 1001: [1] the login callback script name, [2] the login mode (int, passed to the
	 * platform's login).
	 */
	public static class LoginCmd {
		private final String loginCallbackScriptName;
		private final int loginMode;

		private LoginCmd(String[] array) {
			loginCallbackScriptName = arg(array, 1);
			loginMode = intArg(array, 2);
		}

		public String getLoginCallbackScriptName() {
			return loginCallbackScriptName;
		}

		public int getLoginMode() {
			return loginMode;
		}
	}

	/** Logout, 1002: no arguments. */
	public static class LogoutCmd {
	}

	/** User center, 1003: no arguments. */
	public static class UserCenterCmd {
	}

	/** Switch account, 1004: no arguments. */
	public static class SwitchAccountCmd {
	}

	/** Float menu, 1005: [1] "true" shows the menu, anything else hides it. */
	public static class SetFloatViewCmd {
		private final boolean show;

		private SetFloatViewCmd(String[] array) {
			show = Boolean.parseBoolean(arg(array, 1).trim());
		}

		public boolean isShow() {
			return show;
		}
	}

	/**
	 * Purchase, 1006: [1] the pay callback script name, [2] the cost (int, in the currency's
	 * units), [3] the product id, [4] the product name, [5] the game's order info, [6] the server
	 * id, [7] the role id, [8] the role level (int), [9] the VIP level (int). A missing string reads
	 * as "" and a missing number as 0.
	 */
	public static class PurchaseCmd {
		private final String callbackScriptName;
		private final int purchaseCost;
		private final String productId;
		private final String productName;
		private final String orderInfo;
		private final String serverId;
		private final String roleId;
		private final int roleLevel;
		private final int vipLevel;

		private PurchaseCmd(String[] array) {
			callbackScriptName = arg(array, 1);
			purchaseCost = intArg(array, 2);
			productId = arg(array, 3);
			productName = arg(array, 4);
			orderInfo = arg(array, 5);
			serverId = arg(array, 6);
			roleId = arg(array, 7);
			roleLevel = intArg(array, 8);
			vipLevel = intArg(array, 9);
		}

		public String getCallbackScriptName() {
			return callbackScriptName;
		}

		public int getPurchaseCost() {
			return purchaseCost;
		}

		public String getProductId() {
			return productId;
		}

		public String getProductName() {
			return productName;
		}

		public String getOrderInfo() {
			return orderInfo;
		}

		public String getServerId() {
			return serverId;
		}

		public String getRoleId() {
			return roleId;
		}

		public int getRoleLevel() {
			return roleLevel;
		}

		public int getVipLevel() {
			return vipLevel;
		}
	}

	/** Customer service, 1007: no arguments. */
	public static class CustomerServiceCmd {
	}

	/**
	 * User info, 1011 to 1017: [1] zone id, [2] zone name, [3] role id, [4] role name, [5] role
	 * level, [6] balance, [7] faction id, [8] faction name, [9] profession. The handlers do not
	 * read them.
	 */
	public static class UserInfoSubmitCmd {
	}

	/**
	 * Beginner mission, 1018: [1] "true" at the tutorial's begin point, [2] "true" at its end
	 * point.
	 */
	public static class BeginnerMissionStatusCmd {
		private final boolean beginPoint;
		private final boolean endPoint;

		private BeginnerMissionStatusCmd(String[] array) {
			beginPoint = Boolean.parseBoolean(arg(array, 1).trim());
			endPoint = Boolean.parseBoolean(arg(array, 2).trim());
		}

		public boolean isBeginPoint() {
			return beginPoint;
		}

		public boolean isEndPoint() {
			return endPoint;
		}
	}

	/**
	 * Resources status, 1019: [1] the state, "update" (resource update) or "load" (resource
	 * loading), [2] the progress in percent (int, 0 at the start, 100 at the end).
	 */
	public static class GameResourcesStatusCmd {
		private final String state;
		private final int progress;

		private GameResourcesStatusCmd(String[] array) {
			state = arg(array, 1);
			progress = intArg(array, 2);
		}

		public String getState() {
			return state;
		}

		public int getProgress() {
			return progress;
		}
	}

	/**
	 * Channel share, 1031 to 1036 (WeChat, Weibo, QQ, Facebook, LINE, Naver Cafe): [1] the share
	 * callback script name, [2] the title, [3] the text, [4] the image path, [5] the URL. The
	 * handlers do not read them.
	 */
	public static class ShareCmd {
	}

	/**
	 * SDK share, 1028: [1] the share callback script name, [2] the title, [3] the text, [4] the
	 * image path, [5] the URL.
	 */
	public static class SDKShareCmd {
		private final String shareCallbackScriptName;
		private final String shareContentTitle;
		private final String shareContentText;
		private final String shareContentImage;
		private final String shareContentUrl;

		private SDKShareCmd(String[] array) {
			shareCallbackScriptName = arg(array, 1);
			shareContentTitle = arg(array, 2);
			shareContentText = arg(array, 3);
			shareContentImage = arg(array, 4);
			shareContentUrl = arg(array, 5);
		}

		public String getShareCallbackScriptName() {
			return shareCallbackScriptName;
		}

		public String getShareContentTitle() {
			return shareContentTitle;
		}

		public String getShareContentText() {
			return shareContentText;
		}

		public String getShareContentImage() {
			return shareContentImage;
		}

		public String getShareContentUrl() {
			return shareContentUrl;
		}
	}

	/**
	 * Game activity, 1039: [1] the activity callback script name, [2] the activity id. The
	 * handlers do not read them.
	 */
	public static class GameActivityCmd {
	}

	/**
	 * System share, 2006: [1] the mode (int: 1 text, 2 image, 3 text and image), [2] the chooser
	 * title, [3] the subject, [4] the text, [5] the image path (relative paths are taken under the
	 * external files dir). A missing string reads as "" and a missing mode as 0 (nothing shared).
	 */
	public static class SystemShareCmd {
		private final int shareContentMode;
		private final String systemDialogTitle;
		private final String shareContentTitle;
		private final String shareContentText;
		private final String shareContentImage;

		private SystemShareCmd(String[] array) {
			shareContentMode = intArg(array, 1);
			systemDialogTitle = arg(array, 2);
			shareContentTitle = arg(array, 3);
			shareContentText = arg(array, 4);
			shareContentImage = arg(array, 5);
		}

		public int getShareContentMode() {
			return shareContentMode;
		}

		public String getSystemDialogTitle() {
			return systemDialogTitle;
		}

		public String getShareContentTitle() {
			return shareContentTitle;
		}

		public String getShareContentText() {
			return shareContentText;
		}

		public String getShareContentImage() {
			return shareContentImage;
		}
	}
}
