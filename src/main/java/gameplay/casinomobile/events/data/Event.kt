/*
 * Groups string constants, used as event names and property keys, into nested classes by area:
 * user, device, app, notifications, games, quick links, toolbar and config. Each value is a
 * compile-time const in a companion object, so callers write Event.App.OPENED without creating an
 * instance, and the literal is inlined where it is used. Event-name values are mostly PascalCase
 * while property keys are mostly camelCase, and names like OPENED repeat across groups, so the
 * enclosing class must always be written.
 */
package gameplay.casinomobile.events.data

// collection of event names, properties keys and custom values
class Event {

  // user specific raw properties
  class User {
    /**
     * Keys for user attributes; the quoted strings, such as "rGroup" and "isTestAccount", are the
     * key text, so renaming a constant is harmless but changing a value changes the key.
     */
    companion object {
      const val CURRENCY = "currency"
      const val LANGUAGE = "language"
      const val EMAIL = "email"
      const val RGROUP = "rGroup"
      const val PRODUCT_TOKEN = "productToken"
      const val TEST_ACCOUNT = "isTestAccount"
    }
  }

  // device info event
  class Device {
    companion object {
      // OS version & info
      const val OS_VERSION = "osVersion"
      const val CONNECTION_TYPE = "connectionType"
      const val IP_ADDRESS = "ipAddress"

      const val MANUFACTURER = "deviceManufacturer"
      const val MODEL = "deviceModel"

      const val USER_AGENT = "userAgent"

      const val MEMORY_INFO = "deviceMemoryInfo"
      const val APP_MEMORY_INFO = "appMemoryInfo"
      const val APP_HEAP_MEMORY = "appHeapMemory"

      /**
       * These keys carry no category prefix, unlike the ones above, and AVAILABLE's value is
       * shortened to "avail", so the string does not match the constant name.
       */
      const val TOTAL = "total"
      const val AVAILABLE = "avail"

      // storage
      const val INTERNAL_STORAGE_INFO = "internalStorageInfo"
      const val EXTERNAL_STORAGE_INFO = "externalStorageInfo"
    }
  }

  // app event properties
  class App {
    companion object {
      const val AFFILIATE_ID = "affiliateId"
      const val TIMESTAMP = "timestamp"

      // app status
      const val OPENED = "AppOpen"
      const val CLOSED = "AppClose"
      const val LOGIN = "Login"
      const val LOGOUT = "Logout"
      const val SIGN_UP = "Signup"

      // app common property
      const val RAW_PAYLOAD = "raw"

      const val STAGE = "stage"
      const val OS = "os"

      // app version
      const val PWA_VERSION = "pwaVersion"
      const val BUILD_VERSION = "buildVersion"

      /**
       * This value uses a hyphen, the only one in this file that does.
       */
      const val PACKAGE_SOURCE = "p-src"

      // first launch app event
      const val FIRST_LAUNCH = "FirstLaunch"

      // track packages
      const val TRACK_PACKAGES = "TrackPackages"
      const val PACKAGES = "packages"

      // search
      const val SEARCH = "Search"

      // multiple login detection
      const val MULTIPLE_LOGIN = "multipleLogin"
      const val PRELOADED = "preloaded"

      // custom event for page track
      const val PAGE_TRACK = "Page_Track"
      const val URL = "url"
      const val DOCUMENT_TITLE = "documentTitle"
      const val BROWSER_OPENED = "Browser_Opened"
      const val BROWSER_TYPE = "browserType"

      const val VIEW_ITEM = "view_item"

      const val SESSION_UID = "sessionUid"

      // error
      const val EXCEPTION = "exception"
    }
  }

  // notifications
  class Notification {
    companion object {
      const val RECEIVED = "NotifReceived"
      const val PAYLOAD_RECEIVED = "NotifPayloadReceived"
      /**
       * Several other groups also have a constant named OPENED, each with a different value, so
       * the class qualifier decides which string is used.
       */
      const val OPENED = "NotifOpened"
      const val DISMISSED = "NotifDismissed"

      // notif prop
      const val MESSAGE = "message"
      const val ID = "notifId"
      const val TITLE = "title"
      const val SOURCE = "source"
      const val TYPE = "notifType"

      const val LOCAL_NOTIF_SHOWN = "LocalNotifEventShown"
      const val LOCAL_NOTIF_OPENED = "LocalNotifEventOpened"
    }
  }

  // game play event properties
  class Game {
    companion object {
      const val OPENED = "GameOpened"
      const val CLOSED = "GameClosed"

      const val NAME = "name"
      const val UUID = "gameUid"
      const val FROM = "from"
      const val DURATION = "duration"
      /**
       * This value is snake_case and longer than the constant name, so search by value, not name,
       * when matching it.
       */
      const val TRACKING_ID = "recommendation_tracking_id"
    }
  }

  // quick link event
  class QuickLink {
    companion object {
      const val OPENED = "QuicklinkOpened"
      const val LINK = "link"
    }
  }

  // fab toolbar event
  class FAB {
    companion object {
      const val OPENED = "FabOpened" // open fab toolbar
      const val CLOSED = "FabClosed" // close fab toolbar
      const val ITEM_CLICKED = "FabItemClicked" // on any items
      const val CONTAINER_ID = "containerId"
      const val FAB_ITEM = "fabItem"
    }
  }

  // config
  class Config {
    companion object {
      const val LOCAL_NOTIF_VERSION = "localNotifVersion"
    }
  }
}
