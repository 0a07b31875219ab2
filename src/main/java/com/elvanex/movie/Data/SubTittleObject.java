package com.elvanex.movie.Data;

/** Element type of SubTittleExpandAdapterOffline's subtitle detail list; no member is used. */
public class SubTittleObject {
}
