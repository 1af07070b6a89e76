#!/usr/bin/env python3
# Writes the placeholder binaries under src/main/resources/data: plain-colour PNGs and silent
# Ogg Vorbis sounds (needs oggenc from Debian's vorbis-tools), then runs FontGlyphs.java for the
# fonts' glyphs and .fnt files (needs a JDK). Run from the project root.
import os, shutil, struct, subprocess, zlib

D = 'src/main/resources/data/'

def png(path, w, h, cells):
	# cells: RGBA colours side by side, each a (w / len(cells)) x h block
	cw = w // len(cells)
	row = b''.join(bytes(cells[min(x // cw, len(cells) - 1)]) for x in range(w))
	raw = b''.join(b'\0' + row for _ in range(h))
	chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
	os.makedirs(os.path.dirname(D + path), exist_ok=True)
	with open(D + path, 'wb') as f:
		f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
			+ chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

CLEAR, WHITE, GREY, DARK, BROWN, BLACK = (0, 0, 0, 0), (255, 255, 255, 255), (128, 128, 128, 255), (24, 24, 48, 255), (120, 80, 40, 255), (0, 0, 0, 255)
png('images/blank.png', 4, 4, [CLEAR])
for n in ('bar_left', 'bar_right', 'bar_middle', 'bar_fill'):
	png('images/%s.png' % n, 4, 32, [GREY if n != 'bar_fill' else WHITE])
png('fonts/menuskin32.png', 32, 32, [GREY])
png('images/titlescrn.png', 1024, 512, [DARK])
png('images/loading.png', 512, 512, [DARK])
png('images/newversion.png', 128, 64, [GREY])
for n in ['p', 'buy', 'buy-desktop', 'buy-ouya'] + ['bkg%d' % i for i in range(1, 8)]:
	png('images/%s.png' % n, 128, 128, [GREY])
png('images/graphics1pack.png', 512, 256, [WHITE, CLEAR])
png('images/graphics2pack.png', 512, 256, [CLEAR, WHITE])
# the right halves of graphics1pack and uiskin take the font glyphs
png('images/uiskin.png', 512, 256, [WHITE, CLEAR])
# the levels' tileset: gid 1 blank (clear), gid 2 wall, gid 3 hole (drawn only)
png('world/tiles.png', 96, 32, [CLEAR, BROWN, BLACK])

# 0.5 s of mono 22050 Hz at amplitude 1 (-90 dBFS): inaudible, but decodes to real samples
n = 11025
wav = struct.pack('<4sI4s4sIHHIIHH4sI', b'RIFF', 36 + 2 * n, b'WAVE', b'fmt ', 16, 1, 1, 22050, 44100, 2, 16, b'data', 2 * n)
os.makedirs(D + 'sound', exist_ok=True)
with open('/tmp/silence.wav', 'wb') as f:
	f.write(wav + struct.pack('<%dh' % n, *[(i // 25) % 2 for i in range(n)]))
subprocess.run(['oggenc', '-Q', '-q', '0', '-o', D + 'sound/s0.ogg', '/tmp/silence.wav'], check=True)
for name in ['s%d' % i for i in range(1, 18)] + ['0', '1', '3', '5', '20', '100']:
	shutil.copy(D + 'sound/s0.ogg', D + 'sound/%s.ogg' % name)
subprocess.run(['java', 'tools/FontGlyphs.java'], check=True)
