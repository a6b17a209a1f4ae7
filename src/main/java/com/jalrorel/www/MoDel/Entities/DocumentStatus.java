/*
 * Lifecycle states a document can be in, from Unknown through Stored.
 */
package com.jalrorel.www.MoDel.Entities;

public enum DocumentStatus {
    Unknown,
    Archived,
    Deleted,
    New,
    InProcess,
    Error,
    NoTCardFound,
    TransferedToPDA,
    SubmittedWithoutPictures,
    Submitted,
    Rendered,
    Stored,
}
