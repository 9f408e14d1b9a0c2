#!/usr/bin/env python3
"""Writes src/main/res/raw/gesture: the android.gesture library (GestureStore format 1) holding
the gestures the app names, each one stroke drawn as a polyline in a 100 x 100 box (y down).

Format (big-endian, java.io.DataOutputStream): short version 1, int entry count; per entry
UTF name, int gesture count; per gesture long id, int stroke count; per stroke int point count;
per point float x, float y, long timestamp.
Run from the project root: python3 tools/make_gestures.py
"""
import math
import struct

STROKES = {
    "left": [(100, 50), (0, 50)],
    "right": [(0, 50), (100, 50)],
    "3": [(15, 10), (70, 5), (85, 25), (70, 45), (40, 50), (75, 55), (90, 75), (75, 95), (15, 90)],
    "6": [(70, 0), (35, 25), (15, 65), (25, 95), (55, 100), (75, 80), (65, 55), (35, 55), (18, 70)],
    "b": [(20, 0), (20, 100), (60, 100), (80, 80), (60, 55), (20, 60)],
    "n": [(20, 100), (20, 40), (35, 25), (60, 25), (75, 40), (75, 100)],
    "s": [(80, 15), (50, 0), (20, 15), (25, 40), (75, 60), (80, 85), (50, 100), (15, 85)],
    "dui": [(0, 50), (35, 90), (100, 0)],
    "e": [(15, 50), (85, 50), (75, 20), (50, 5), (20, 20), (10, 55), (25, 85), (55, 95), (85, 80)],
    "d": [(75, 0), (75, 100), (35, 100), (15, 80), (35, 55), (75, 60)],
    "o": [(50, 0)] + [(50 - 50 * math.sin(a * math.pi / 8), 50 - 50 * math.cos(a * math.pi / 8))
                      for a in range(1, 17)],
    "w": [(0, 0), (25, 100), (50, 30), (75, 100), (100, 0)],
    "q": [(70, 10), (45, 0), (20, 15), (20, 40), (45, 55), (70, 45), (70, 10), (70, 100)],
}


def points(polyline, step=4.0):
    """The polyline walked in steps of about `step`, as (x, y, time) with 10 ms between points."""
    out = [polyline[0]]
    for (x0, y0), (x1, y1) in zip(polyline, polyline[1:]):
        n = max(1, int(math.hypot(x1 - x0, y1 - y0) / step))
        out += [(x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n) for i in range(1, n + 1)]
    return [(x, y, 10 * i) for i, (x, y) in enumerate(out)]


def main():
    data = struct.pack(">hi", 1, len(STROKES))
    for gid, (name, polyline) in enumerate(STROKES.items(), 1):
        encoded = name.encode("utf-8")
        pts = points(polyline)
        data += struct.pack(">H", len(encoded)) + encoded
        data += struct.pack(">iqii", 1, gid, 1, len(pts))
        data += b"".join(struct.pack(">ffq", x, y, t) for x, y, t in pts)
    with open("src/main/res/raw/gesture", "wb") as f:
        f.write(data)


if __name__ == "__main__":
    main()
