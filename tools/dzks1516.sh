#!/bin/sh
# Writes src/main/res/raw/dzks1516, the 16x16 GB2312 dot-matrix font that DynamicFontModel reads:
# the glyphs of Debian's zhcon-data hzk16.bpsf (GPL-2+) from row 0xB0 (the first hanzi) to row 0xF7,
# 32 bytes each, so that ((b0 - 0xB0) * 94 + (b1 - 0xA1)) * 32 is a glyph's offset.
# The .bpsf file is a 9-byte header and then the glyphs from 0xA1A1 on, 94 to a row.
set -e
cd "$(dirname "$0")/.."
tmp=$(mktemp -d)
(cd "$tmp" && apt-get download zhcon-data >/dev/null && dpkg-deb -x zhcon-data_*.deb x)
dd if="$tmp/x/usr/share/zhcon/font/hzk16.bpsf" of=src/main/res/raw/dzks1516 bs=1 \
    skip=$((9 + (0xB0 - 0xA1) * 94 * 32)) count=$(((0xF7 - 0xB0 + 1) * 94 * 32)) 2>/dev/null
rm -rf "$tmp"
