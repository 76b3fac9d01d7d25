#!/usr/bin/env python3
"""Makes the downloadable tafsir files for tests and runs (nothing it writes is committed).

Usage: make-tafsir.py ROOT KEY...   (KEY: nemo, almiz, nur, brn)
Writes ROOT/downloads.example/qpen/tfs/KEY.zip and ROOT/qpen-files.example/qpen/tfs/KEY.zip, each
holding KEY.db (schemas in the database notes), which the tafsir screens fetch and unzip. The screens
accept nemo/almiz/nur only at an exact size, so those files are padded to it with free pages.
The text is generated placeholder text naming the surah and ayah, not a real tafsir.
"""
import os, sqlite3, struct, sys, tempfile, zipfile

SIZES = {"nemo": 47415296, "almiz": 29491200, "nur": 29399040}
PAGE = 1024  # divides every size above
AYAT = [7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99, 128, 111, 110, 98, 135,
        112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88, 75, 85, 54, 53, 89,
        59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96, 29, 22, 24, 13, 14, 11, 11, 18, 12, 12, 30,
        52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42, 29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15,
        21, 11, 8, 8, 19, 5, 8, 8, 11, 11, 8, 3, 9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6]
VERSES = [(s, a) for s, n in enumerate(AYAT, 1) for a in range(1, n + 1)]  # index + 1 = running number


def fill(db, key):
    if key == "nemo":  # every third ayah says "see the previous ayah" ("#")
        db.execute("CREATE TABLE nemo (id INTEGER PRIMARY KEY, sura INTEGER, aya INTEGER, Title TEXT, Tafsir TEXT)")
        db.executemany("INSERT INTO nemo (sura, aya, Title, Tafsir) VALUES (?,?,?,?)",
                       [(s, a, "[%d:%d]" % (s, a), "#" if a % 3 == 0 else "تفسیر نمونه سوره %d آیه %d" % (s, a))
                        for s, a in VERSES])
    elif key == "almiz":
        db.execute("CREATE TABLE almiz (id INTEGER PRIMARY KEY, Tafsir TEXT)")
        db.executemany("INSERT INTO almiz VALUES (?,?)",
                       [(i, "تفسیر المیزان سوره %d آیه %d" % v) for i, v in enumerate(VERSES, 1)])
    elif key == "nur":  # one row per two ayahs
        db.execute("CREATE TABLE nur (id INTEGER PRIMARY KEY, sura INTEGER, fromAya INTEGER, toAya INTEGER,"
                   " Aye TEXT, Nokte TEXT, Payam TEXT, TAye TEXT)")
        db.executemany("INSERT INTO nur (sura, fromAya, toAya, Aye, Nokte, Payam, TAye) VALUES (?,?,?,?,?,?,?)",
                       [(s, a, min(a + 1, AYAT[s - 1]), "آیات %d:%d" % (s, a), "نکته سوره %d آیه %d" % (s, a),
                         "پیام سوره %d آیه %d" % (s, a), "ترجمه سوره %d آیه %d" % (s, a))
                        for s, a in VERSES if a % 2 == 1])
    else:  # brn: several narrations per ayah
        db.execute("CREATE TABLE borhan (id INTEGER PRIMARY KEY, sura INTEGER, aya INTEGER, t_text TEXT)")
        db.executemany("INSERT INTO borhan (sura, aya, t_text) VALUES (?,?,?)",
                       [(s, a, "روایت %d سوره %d آیه %d" % (r, s, a)) for s, a in VERSES for r in (1, 2)])


def pad(path, size):
    """Grows the file to size bytes with pages on SQLite's free list, so it stays a valid database."""
    with open(path, "r+b") as f:
        head = bytearray(f.read(100))
        have = os.path.getsize(path) // PAGE
        free = list(range(have + 1, size // PAGE + 1))
        assert free and struct.unpack(">I", head[36:40])[0] == 0
        per = PAGE // 4 - 8  # leaf numbers one trunk page holds
        trunks = free[::per + 1]
        f.seek(have * PAGE)
        for t in free:
            page = bytearray(PAGE)
            if t in trunks:
                i = trunks.index(t)
                leaves = free[free.index(t) + 1:free.index(t) + 1 + per]
                nxt = trunks[i + 1] if i + 1 < len(trunks) else 0
                page[:8 + 4 * len(leaves)] = struct.pack(">II%dI" % len(leaves), nxt, len(leaves), *leaves)
            f.write(page)
        head[28:40] = struct.pack(">III", size // PAGE, trunks[0], len(free))
        f.seek(0)
        f.write(head)


def make(root, key):
    tmp = tempfile.mkdtemp()
    path = os.path.join(tmp, key + ".db")
    db = sqlite3.connect(path)
    db.execute("PRAGMA page_size=%d" % PAGE)
    fill(db, key)
    db.commit()
    db.close()
    if key in SIZES:
        pad(path, SIZES[key])
    for host in ("downloads.example", "qpen-files.example"):
        out = os.path.join(root, host, "qpen", "tfs")
        os.makedirs(out, exist_ok=True)
        with zipfile.ZipFile(os.path.join(out, key + ".zip"), "w", zipfile.ZIP_DEFLATED) as z:
            z.write(path, key + ".db")
    os.remove(path)
    os.rmdir(tmp)


if __name__ == "__main__":
    assert len(VERSES) == 6236
    for k in sys.argv[2:]:
        make(sys.argv[1], k)
