package app.common.ui.theme

/** A view that redraws itself for the dark or the light theme. */
interface ThemeAware {
    fun applyDarkTheme(dark: Boolean)
}
