// Stand-in for an outside SDK class that the app only uses as a lock object (not served here).
package com.tds.common.g

class a_2
