package com.belvora.holybible

import android.app.Activity

/**
 * Stand-in for the app's own screens, which lie beyond these files: the plain screen that the
 * launcher starts and that every widget tap opens.
 */
class MainActivity : Activity()
