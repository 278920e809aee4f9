package com.dalronor.smartspaces.sdk

/** What SmartSpacesSdk.refresh loads again; All stands for every other entry. */
enum class Refresh { All, User, IotUnits, MyBookings }

/** The order of a list of units or devices: as the backend gives it, or nearest first. */
enum class Sorting { None, Distance }

/** Which units a list holds: all, or those available now (a bookable one while nobody else holds a current booking on it). */
enum class Availability { All, AvailableNow }

/** How far an opening has come while it runs. */
enum class OpeningProgress { SearchingUnit, SearchingNearby, Connecting }
