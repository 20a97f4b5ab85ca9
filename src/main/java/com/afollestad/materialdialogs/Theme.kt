package com.afollestad.materialdialogs

import android.content.Context
import android.graphics.Color

import com.afollestad.materialdialogs.utils.MDUtil

import gameplay.casinomobile.w88rewards.R

/**
 * @property styleRes Style resource associated with the object.
 */
enum class Theme(val styleRes: Int) {
  LIGHT(R.style.MD_Light),
  DARK(R.style.MD_Dark);

  companion object {
    /**
     * @param context Context to be used.
     * @return item of [Theme] holding detected theme.
     */
    fun inferTheme(context: Context): Theme {
      // Perceived brightness of primary text, 0..1 after inversion. Black text gives 1 - 0 = 1, so
      // LIGHT; white gives 0, so DARK. Unresolved (transparent) colour always gives DARK.
      val textColor =
        MDUtil.resolveColor(context, attr = android.R.attr.textColorPrimary)
      // Dark primary text means a light background.
      val isLightTheme = textColor != Color.TRANSPARENT &&
        1 - (0.299 * Color.red(textColor) +
          0.587 * Color.green(textColor) +
          0.114 * Color.blue(textColor)) / 255.0 >= 0.5
      return if (isLightTheme) LIGHT else DARK
    }
  }
}
