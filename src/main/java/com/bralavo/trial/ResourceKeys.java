package com.bralavo.trial;

/**
 * ResourceIds under a second name.
 */
class ResourceKeys extends ResourceIds {
}
