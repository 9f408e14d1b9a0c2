/*
 * Converts WakeLockEvent objects to and from a Parcel as numbered fields, and serves as the
 * Parcelable.Creator for them. Writing goes through the static a(event, parcel, flags), which
 * emits fourteen fields numbered 1, 2, 4, 5, 6, 8 and 10 to 17 between an opening call and a
 * closing call. Reading goes through a(Parcel), which first reads an end position, then loops over
 * field headers up to it and rebuilds the event through its constructor. The field numbers in the
 * two methods must stay matched, because the reader picks each value by its number, not by its
 * position.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class f implements Parcelable.Creator {

	/**
	 * The flags argument is not used. The position returned by the first call is passed back in
	 * the last call, so every field write must sit between those two calls. Numbers 3, 7 and 9 are
	 * never written.
	 */
	static void a(WakeLockEvent event, Parcel parcel, int flags) {
		int start = com.google.android.gms.common.internal.safeparcel.b.a(parcel);
		com.google.android.gms.common.internal.safeparcel.b.a(parcel, 1, event.a);
		com.google.android.gms.common.internal.safeparcel.b.a(parcel, 2, event.a());
		com.google.android.gms.common.internal.safeparcel.b.a(parcel, 4, event.c(), false);
		com.google.android.gms.common.internal.safeparcel.b.a(parcel, 5, event.f());
		com.google.android.gms.common.internal.safeparcel.b.a(parcel, 6,
				event.g(), false);
		com.google.android.gms.common.internal.safeparcel.b.a(parcel, 8,
				event.j());
		com.google.android.gms.common.internal.safeparcel.b.a(parcel, 10,
				event.d(), false);
		com.google.android.gms.common.internal.safeparcel.b.a(parcel, 11,
				event.b());
		com.google.android.gms.common.internal.safeparcel.b.a(parcel, 12,
				event.h(), false);
		com.google.android.gms.common.internal.safeparcel.b.a(parcel, 13,
				event.m(), false);
		com.google.android.gms.common.internal.safeparcel.b.a(parcel, 14,
				event.k());
		com.google.android.gms.common.internal.safeparcel.b.a(parcel, 15,
				event.n());
		com.google.android.gms.common.internal.safeparcel.b.a(parcel, 16,
				event.o());
		com.google.android.gms.common.internal.safeparcel.b.a(parcel, 17,
				event.e(), false);
		com.google.android.gms.common.internal.safeparcel.b.a(parcel, start);
	}

	/**
	 * Fields may arrive in any order. Each local starts at 0, 0L, 0.0F or null and keeps that
	 * value when its number never appears.
	 */
	public WakeLockEvent a(Parcel parcel) {
		int end = com.google.android.gms.common.internal.safeparcel.a.b(parcel);
		int intField1 = 0;
		long longField2 = 0L;
		int intField11 = 0;
		String stringField4 = null;
		int intField5 = 0;
		ArrayList<String> stringList6 = null;
		String stringField12 = null;
		long longField8 = 0L;
		int intField14 = 0;
		String stringField10 = null;
		String stringField13 = null;
		float floatField15 = 0.0F;
		long longField16 = 0L;
		String stringField17 = null;

		// Each pass reads one header and dispatches on the field number taken from it. Numbers
		// without a case, such as 3, 7 or 9, go to the default branch.
		while (parcel.dataPosition() < end) {
			int header = com.google.android.gms.common.internal.safeparcel.a.a(parcel);
			switch (com.google.android.gms.common.internal.safeparcel.a.a(header)) {
			default:
				com.google.android.gms.common.internal.safeparcel.a.b(parcel, header);
				break;

			case 1: // '\001'
				intField1 = com.google.android.gms.common.internal.safeparcel.a.e(parcel, header);
				break;

			case 2: // '\002'
				longField2 = com.google.android.gms.common.internal.safeparcel.a.g(parcel, header);
				break;

			case 4: // '\004'
				stringField4 = com.google.android.gms.common.internal.safeparcel.a.l(parcel, header);
				break;

			case 5: // '\005'
				intField5 = com.google.android.gms.common.internal.safeparcel.a.e(parcel, header);
				break;

			case 6: // '\006'
				stringList6 = com.google.android.gms.common.internal.safeparcel.a.x(parcel, header);
				break;

			case 8: // '\b'
				longField8 = com.google.android.gms.common.internal.safeparcel.a.g(parcel, header);
				break;

			case 10: // '\n'
				stringField10 = com.google.android.gms.common.internal.safeparcel.a.l(parcel, header);
				break;

			case 11: // '\013'
				intField11 = com.google.android.gms.common.internal.safeparcel.a.e(parcel, header);
				break;

			case 12: // '\f'
				stringField12 = com.google.android.gms.common.internal.safeparcel.a.l(parcel, header);
				break;

			case 13: // '\r'
				stringField13 = com.google.android.gms.common.internal.safeparcel.a.l(parcel, header);
				break;

			case 14: // '\016'
				intField14 = com.google.android.gms.common.internal.safeparcel.a.e(parcel, header);
				break;

			case 15: // '\017'
				floatField15 = com.google.android.gms.common.internal.safeparcel.a.i(parcel, header);
				break;

			case 16: // '\020'
				longField16 = com.google.android.gms.common.internal.safeparcel.a.g(parcel, header);
				break;

			case 17: // '\021'
				stringField17 = com.google.android.gms.common.internal.safeparcel.a.l(parcel, header);
				break;
			}
		}
		// Stopping anywhere other than end means the last field ran past the size recorded for
		// this object, so the read ends with an exception instead of returning a partly read
		// event.
		if (parcel.dataPosition() != end) {
			throw new com.google.android.gms.common.internal.safeparcel.a.a((new StringBuilder(37))
					.append("Overread allowed size end=").append(end).toString(), parcel);
		} else {
			// The constructor takes the values in its own order, not in field-number order: field
			// 11 comes third and field 12 comes seventh, for example.
			return new WakeLockEvent(intField1, longField2, intField11, stringField4, intField5, stringList6,
					stringField12, longField8, intField14, stringField10, stringField13, floatField15,
					longField16, stringField17);
		}
	}

	public WakeLockEvent[] a(int size) {
		return new WakeLockEvent[size];
	}

	/**
	 * Both untyped Creator methods delegate to the typed overloads above, so every read goes
	 * through the same field loop.
	 */
	@Override
	public Object createFromParcel(Parcel src) {
		return a(src);
	}

	@Override
	public Object[] newArray(int size) {
		return a(size);
	}
}
