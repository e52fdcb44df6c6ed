// Stand-in for EasyFloat 2.x (com.lzf.easyfloat): where a float shows; see EasyFloat.
package com.lzf.easyfloat.enums

enum class ShowPattern { CURRENT_ACTIVITY, FOREGROUND, BACKGROUND, ALL_TIME }
