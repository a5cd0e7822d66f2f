/*
 * Adds nothing to BaseModel and only gives the getAlbumData reply its own type.
 */
package com.lorritix.happylife.net.model;

import com.lorritix.happylife.net.BaseModel;

public class MyPhoto extends BaseModel{
}
