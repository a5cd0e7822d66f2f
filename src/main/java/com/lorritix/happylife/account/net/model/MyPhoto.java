/*
 * Response type for getAlbumData; declares nothing beyond BaseModel.
 */
package com.lorritix.happylife.account.net.model;

public class MyPhoto extends BaseModel {
}
