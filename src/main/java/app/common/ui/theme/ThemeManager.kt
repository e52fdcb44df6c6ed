package app.common.ui.theme

/** Holds the attached views that follow the theme. */
object ThemeManager {
    private val views = mutableSetOf<ThemeAware>()

    fun register(view: ThemeAware) {
        views.add(view)
    }

    fun unregister(view: ThemeAware) {
        views.remove(view)
    }
}
