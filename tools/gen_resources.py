#!/usr/bin/env python3
"""Writes the data files of Space Monkey into src/main/resources.

Every file sits at the jar root and is named by the lower-case hex of the low 15 bits of
its id (see shared/notes/resources.md).  Formats follow the reading code in GameScreen
(openArchive, readString, readIntArray, loadAssets, loadChunkTable, loadChunk, loadAssets2,
loadStage, GameLogic.load/loadLevel, Walker.load, FlaggedSprite.load).  All numbers are
big-endian (java.io.DataInputStream).

After writing, every file is read back by verify() the way the Java code reads it.
Needs Pillow (only to render the bitmap font) and the DejaVu Sans Mono Bold font.
"""
import os
import re
import struct
import sys
import zlib

OUT = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
FONT_TTF = '/usr/share/fonts/truetype/dejavu/DejaVuSansMono-Bold.ttf'

ASSET_BASE = 0x03001000       # assetOffsets[t] = ASSET_BASE + t * 0x100 (type 3, root files)

files = {}                    # name (hex of id & 0x7fff) -> bytes


def put(entry, data):
    name = '%x' % (entry & 0x7fff)
    assert name not in files, name
    files[name] = bytes(data)


def u8(v): return struct.pack('>B', v & 0xFF)
def s16(v): return struct.pack('>h', v)
def u16(v): return struct.pack('>H', v)
def s32(v): return struct.pack('>i', v)


def utf(s):
    b = s.encode('utf-8')   # only ASCII is used, so modified UTF-8 == UTF-8
    return u16(len(b)) + b


# ------------------------------------------------------------------------------------------
# PNG (indexed colour, PLTE right after IHDR so byte 41 starts the palette payload)

def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)


def png(w, h, rows, palette, alphas=None, depth=1):
    """rows: h lists of w palette indices; palette: list of (r,g,b); alphas: tRNS values."""
    raw = bytearray()
    per = 8 // depth
    for row in rows:
        raw.append(0)
        for x in range(0, w, per):
            byte = 0
            for k in range(per):
                v = row[x + k] if x + k < w else 0
                byte |= v << (8 - depth * (k + 1))
            raw.append(byte)
    out = b'\x89PNG\r\n\x1a\n'
    out += chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, depth, 3, 0, 0, 0))
    out += chunk(b'PLTE', b''.join(bytes(c) for c in palette))
    if alphas is not None:
        out += chunk(b'tRNS', bytes(alphas))
    out += chunk(b'IDAT', zlib.compress(bytes(raw), 9))
    out += chunk(b'IEND', b'')
    return out


def plain_png(w, h, rgb, transparent=False):
    return png(w, h, [[0] * w for _ in range(h)], [rgb], [0] if transparent else None)


# ------------------------------------------------------------------------------------------
# Archive (openArchive): u16 flags, u16 count, count x {u16 id, u16 offset}, s32 end, data.
# flags 0 = explicit ids, 16-bit absolute offsets.

def archive(entries):
    entries = sorted(entries.items())
    header = 4 + len(entries) * 4 + 4
    out = u16(0) + u16(len(entries))
    pos = header
    body = b''
    for eid, data in entries:
        out += u16(eid & 0x7fff) + u16(pos)
        body += data
        pos += len(data)
    assert pos < 0x10000
    return out + s32(pos) + body


# ------------------------------------------------------------------------------------------
# Strings: entry -> plain English text (only characters the bitmap font holds, plus \n).

STRINGS = {
    0x100: 'Yes',
    0x101: 'No',
    0x102: 'OK',
    0x103: 'Select',
    0x104: 'Back',
    0x107: 'Space Monkey',
    0x10C: 'Survival!\nCatch as much as you can. The level ends when your energy runs out.',
    0x10D: 'No misses!\nDo not let a single item get away and do not get hit.',
    0x10E: 'Game Over',
    0x111: ('Far above the Earth, a little monkey drifts among the stars.\n\n'
            'Its rocket broke apart, and the supplies it carried are now floating '
            'all over space.\n\n'
            'Spin, catch everything you can and keep clear of the space junk!\n\n'
            'Clear every level of a world to fly on to the next one.'),
    0x112: ('With every supply crate caught, the little rocket is whole again.\n\n'
            'Space Monkey waves goodbye to the stars and heads home at last.\n\n'
            'Thank you for playing!'),
    0x113: 'Loading...',
    0x114: 'Level failed.\nTry again?',
    0x117: 'Extra Level',
    0x118: 'Level',
    0x119: 'Survival %d',
    0x11A: 'No Miss %d',
    0x11B: 'World complete!\nA new world is now open on the map.',
    0x11C: 'New best score for this level!',
    0x11D: 'Win every level of a world to open its Bonus! level.',
    0x11F: 'Quit the game?',
    0x120: 'Restart this level?',
    0x121: 'Return to the main menu?',
    0x123: 'Space Monkey\nVersion %s\n\nA game for Java ME phones.',
    0x124: ('Left and Right (or 4 and 6) spin Space Monkey.\n\n'
            'Catch the items that float by and keep away from the space junk.\n\n'
            'Reach the target score to clear a level.\n\n'
            'Press the right soft key to pause.'),
    0x12B: 'Restart',
    0x12D: 'Sound: On',
    0x12E: 'Sound: Off',
    0x12F: 'Vibration: On',
    0x130: 'Vibration: Off',
    0x131: 'About',
    0x132: 'Play',
    0x133: 'Resume',
    0x134: 'Options',
    0x135: 'Exit',
    0x136: 'Main Menu',
    0x137: 'Help',
    0x139: 'Choose a world with the arrow keys and press Select.',
    0x13A: 'Extras',
    0x13B: 'Level Complete',
    0x13C: 'Perfect!',
    0x13D: 'World Perfect!',
    0x13E: 'Target Reached!',
    0x13F: 'Bonus!',
    0x140: 'Level Failed',
    0x141: 'Score',
    0x144: 'Best: %d',
    0x148: 'Reset Progress',
    0x149: 'Reset all progress?\nAll levels and scores will be lost.',
    # in-game message boxes 0x157 + N (trigger op 13, Menu and Level records)
    0x157: 'Welcome to space!\nCatch the items and dodge the junk.',
    0x158: 'Watch out, more junk is coming!',
    0x159: 'Great catching!',
    0x15A: 'The rocket has left. Well done!',
    0x15B: 'The alien gives up. Well done!',
    # demo / promotion (only with Glu-Wap-Type or demo properties)
    0x1B7: ('Enjoyed the demo? Get the full game with all worlds and levels. '
            'Press Buy to open the download page.'),
    0x1B8: 'Thank you for playing the Space Monkey demo. Get the full game to play all worlds and levels.',
    0x1B9: 'You can play %0s levels in this demo.',
    0x1BB: 'Buy Full Game',
    0x1BC: 'Demo Over',
    0x1BD: 'Play Demo',
    0x1C0: 'More Games',
    0x1C3: 'Buy',
}
MESSAGE_BASE = 0x157

# Spanish strings (archive /3): the same ids as STRINGS, ASCII only (the bitmap font has no accents).
STRINGS_ES = {
    0x100: 'Si',
    0x101: 'No',
    0x102: 'Aceptar',
    0x103: 'Elegir',
    0x104: 'Atras',
    0x107: 'Space Monkey',
    0x10C: 'Supervivencia!\nAtrapa todo lo que puedas. El nivel termina cuando se agota tu energia.',
    0x10D: 'Sin fallos!\nNo dejes escapar ni un solo objeto y que no te golpeen.',
    0x10E: 'Fin del Juego',
    0x111: ('Muy por encima de la Tierra, un pequeno mono flota entre las estrellas.\n\n'
            'Su cohete se hizo pedazos, y las provisiones que llevaba flotan ahora '
            'por todo el espacio.\n\n'
            'Gira, atrapa todo lo que puedas y esquiva la chatarra espacial!\n\n'
            'Supera todos los niveles de un mundo para volar al siguiente.'),
    0x112: ('Con todas las cajas de provisiones atrapadas, el pequeno cohete vuelve a estar entero.\n\n'
            'Space Monkey dice adios a las estrellas y por fin vuelve a casa.\n\n'
            'Gracias por jugar!'),
    0x113: 'Cargando...',
    0x114: 'Nivel fallido.\nIntentar de nuevo?',
    0x117: 'Nivel Extra',
    0x118: 'Nivel',
    0x119: 'Supervivencia %d',
    0x11A: 'Sin Fallos %d',
    0x11B: 'Mundo completado!\nUn nuevo mundo ya esta abierto en el mapa.',
    0x11C: 'Nueva mejor puntuacion en este nivel!',
    0x11D: 'Gana todos los niveles de un mundo para abrir su nivel Premio!.',
    0x11F: 'Salir del juego?',
    0x120: 'Reiniciar este nivel?',
    0x121: 'Volver al menu principal?',
    0x123: 'Space Monkey\nVersion %s\n\nUn juego para telefonos Java ME.',
    0x124: ('Izquierda y Derecha (o 4 y 6) hacen girar a Space Monkey.\n\n'
            'Atrapa los objetos que pasan flotando y mantente lejos de la chatarra espacial.\n\n'
            'Alcanza la puntuacion objetivo para superar un nivel.\n\n'
            'Pulsa la tecla de funcion derecha para hacer una pausa.'),
    0x12B: 'Reiniciar',
    0x12D: 'Sonido: Si',
    0x12E: 'Sonido: No',
    0x12F: 'Vibracion: Si',
    0x130: 'Vibracion: No',
    0x131: 'Acerca de',
    0x132: 'Jugar',
    0x133: 'Continuar',
    0x134: 'Opciones',
    0x135: 'Salir',
    0x136: 'Menu Principal',
    0x137: 'Ayuda',
    0x139: 'Elige un mundo con las flechas y pulsa Elegir.',
    0x13A: 'Extras',
    0x13B: 'Nivel Superado',
    0x13C: 'Perfecto!',
    0x13D: 'Mundo Perfecto!',
    0x13E: 'Meta Alcanzada!',
    0x13F: 'Premio!',
    0x140: 'Nivel Fallido',
    0x141: 'Puntos',
    0x144: 'Mejor: %d',
    0x148: 'Borrar Progreso',
    0x149: 'Borrar todo el progreso?\nSe perderan todos los niveles y puntuaciones.',
    0x157: 'Bienvenido al espacio!\nAtrapa los objetos y esquiva la chatarra.',
    0x158: 'Cuidado, viene mas chatarra!',
    0x159: 'Muy bien atrapado!',
    0x15A: 'El cohete se ha ido. Bien hecho!',
    0x15B: 'El alien se rinde. Bien hecho!',
    0x1B7: ('Te gusto la demo? Consigue el juego completo con todos los mundos y niveles. '
            'Pulsa Comprar para abrir la pagina de descarga.'),
    0x1B8: ('Gracias por jugar a la demo de Space Monkey. Consigue el juego completo para jugar '
            'todos los mundos y niveles.'),
    0x1B9: 'Puedes jugar %0s niveles en esta demo.',
    0x1BB: 'Comprar Juego',
    0x1BC: 'Demo Terminada',
    0x1BD: 'Jugar Demo',
    0x1C0: 'Mas Juegos',
    0x1C3: 'Comprar',
}

# Locale table (entry 0x2FC of /44), in menu order; the first is the default.
LOCALES = [('en', 'English', 2, STRINGS),
           ('es', 'Espanol', 3, STRINGS_ES)]


# ------------------------------------------------------------------------------------------
# Bitmap font: metrics /2fe, image /307.  Monospace, 94 glyphs '!'..'~', space glyph-less.

CELL_W, CELL_H, PER_ROW = 7, 13, 16
FONT_SIZE, FONT_DY = 11, -2     # DejaVu Sans Mono Bold 11: ink rows 2..14 -> 0..12
LINE_HEIGHT = 14
SPACE_ADVANCE = 6
GLYPHS = [chr(c) for c in range(33, 127)]
EXTRA = [' ']


def font_files():
    from PIL import Image, ImageDraw, ImageFont
    f = ImageFont.truetype(FONT_TTF, FONT_SIZE)
    rows = (len(GLYPHS) + PER_ROW - 1) // PER_ROW
    w, h = CELL_W * PER_ROW, CELL_H * rows
    img = Image.new('L', (w, h), 0)
    d = ImageDraw.Draw(img)
    for i, ch in enumerate(GLYPHS):
        x, y = (i % PER_ROW) * CELL_W, (i // PER_ROW) * CELL_H
        cell = Image.new('L', (CELL_W, CELL_H), 0)
        ImageDraw.Draw(cell).text((0, FONT_DY), ch, fill=255, font=f)
        img.paste(cell, (x, y))
    # white with 16 alpha levels
    pix = img.load()
    rows_px = [[pix[x, y] * 15 // 255 for x in range(w)] for y in range(h)]
    image = png(w, h, rows_px, [(255, 255, 255)] * 16, [a * 17 for a in range(16)], depth=4)

    m = bytearray(b'\0' * 5)
    m += u8(LINE_HEIGHT) + u8(0) + u8(0)            # lineHeight, spacing, ignored
    m += u16(len(GLYPHS)) + u16(len(EXTRA))
    m += utf(''.join(GLYPHS))
    for i, ch in enumerate(GLYPHS):
        x, y = (i % PER_ROW) * CELL_W, (i // PER_ROW) * CELL_H
        # srcX, srcY, w, h, xOff, yOff, advance, pad
        m += s16(x) + s16(y) + bytes([CELL_W, CELL_H, 0, 0, CELL_W, 0])
    m += utf(''.join(EXTRA))
    for ch in EXTRA:
        m += bytes([SPACE_ADVANCE, 0])
    return image, bytes(m)


# ------------------------------------------------------------------------------------------
# Sprite master table /312 and character files /313 + n.

RECTS = [(-1, 0, 0, 0)] * 41       # (colour, w, h, tag); module id = 2932 + index
RECTS[0] = (0xFFFFFF, 16, 16, 0)    # white square (generic body)
for k in range(1, 7):
    RECTS[k] = (-1, 4, 4, k)        # invisible marker rects, tags 1..6
RECTS[7] = (0xFF3030, 16, 16, 0)    # red square (enemy)
RECTS[8] = (0x30FF30, 16, 16, 0)    # green square (message sprites)
RECTS[9] = (0x203060, 200, 32, 0)   # title/menu panel
RECTS[10] = (0xC08040, 20, 20, 0)   # brown square (the monkey)
M_RECT = 2932


def master_table():
    out = b''.join(s16(0) for _ in range(22))                  # 22 empty palettes
    out += s16(1067) + b''.join(s16(0) for _ in range(58))     # every sprite in page 0 (/9)
    out += (s16(0) + u8(-1)) * 1142                           # sections: sprite 0, no palette
    out += (s16(0) + u8(0) + u8(0)) * 2932                    # image modules (unused)
    for colour, w, h, tag in RECTS:
        # s32 colour; s16 -> high half of getPackedSize (width); s16 -> low half (height); s8 tag
        out += s32(colour) + s16(w) + s16(h) + u8(tag)
    return out


ANIMS = 56          # levelTable[5] / 28 must be 2 for the player; same count everywhere


def character(body, body_xy, markers):
    """One frame: the visible body rect plus marker rects 1..6, one pose, ANIMS animations."""
    parts = [(M_RECT + body, body_xy[0], body_xy[1])]
    parts += [(M_RECT + k, x, y) for k, (x, y) in sorted(markers.items())]
    out = s16(1) + u8(len(parts)) + b''.join(s16(m) + s16(x) + s16(y) for m, x, y in parts)
    out += s16(1) + u8(1) + s16(0) + s16(0) + s16(0)           # pose 0 = frame 0 at (0,0)
    out += s16(ANIMS)
    for _ in range(ANIMS):
        out += u8(0xFF) + u8(1) + s16(0) + s16(10)             # all flips, pose 0 for 100 ms
    out += u8(1) + s32(0) * 92                                  # one all-zero module bitset
    return out


def ring(radius, count=6):
    import math
    pts = {}
    for k in range(count):
        a = 2 * math.pi * k / count - math.pi / 2
        pts[k + 1] = (int(round(radius * math.cos(a))) - 2, int(round(radius * math.sin(a))) - 2)
    return pts


def characters():
    out = {}
    for n in range(106):
        body, xy, marks = 0, (-8, -8), ring(14)
        if n == 0:                       # menu/title panel
            body, xy = 9, (-100, 0)
        elif n == 1:                     # in-game message sprites
            body = 8
        elif n == 2:                     # world map: tag 1..5 = the five world nodes
            marks = ring(70, 5)
        elif n == 5:                     # the player: six catch slots around the body
            body, xy, marks = 10, (-10, -10), ring(16)
        elif n == 6:                     # the enemy (Walker 0)
            body = 7
        out[n] = character(body, xy, marks)
    return out


# ------------------------------------------------------------------------------------------
# Assets (loadAssets2 / loadStage)

T_WALKER, T_LANE, T_STAGE, T_PLAYER, T_WAVE, T_FLAGGED = 2, 3, 5, 7, 8, 10
COUNTS = [0, 0, 1, 5, 0, 1, 0, 1, 1, 0, 1, 0, 0, 0]   # assets[t] sizes; count[5] = stages


def asset_id(t, i):
    return ASSET_BASE + t * 0x100 + i


def build():
    # /30c: wide-mode screen (drawn clipped 320x240 when the canvas is wider than 240)
    put(0x30C, plain_png(320, 240, (0, 0, 0)))
    # UI images
    put(0x302, plain_png(128, 64, (0x20, 0x30, 0x60)))      # logo, cut in strips of 60/79
    put(0x310, plain_png(8, 8, (0xC0, 0xC0, 0xC0)))         # scroll arrow up
    put(0x30A, plain_png(8, 8, (0xC0, 0xC0, 0xC0)))         # scroll arrow down
    put(0x2FD, plain_png(8, 8, (0xFF, 0xFF, 0x80)))         # selector / stage-info arrows
    put(0x311, plain_png(8, 8, (0xFF, 0xFF, 0x80)))
    put(0x300, plain_png(8, 8, (0xFF, 0xFF, 0x80)))
    put(0x308, plain_png(16, 64, (0x80, 0x80, 0x80)))       # 4 soft-key icons of 16x16
    put(0x30B, plain_png(16, 8, (0x80, 0x80, 0x80)))        # end-of-stage decoration
    # hedge: ids in the 0x2FD..0x311 range no visible code reads (missing initGlobalSprites)
    for i in (0x2FF, 0x301, 0x303, 0x304, 0x305, 0x306, 0x309, 0x30D, 0x30E, 0x30F):
        put(i, plain_png(8, 110, (0, 0, 0), transparent=True))

    image, metrics = font_files()
    put(0x307, image)
    put(0x2FE, metrics)

    put(0x312, master_table())
    for n, data in characters().items():
        put(0x313 + n, data)

    # /44: assetOffsets (0x2FB) and locale table (0x2FC)
    offsets = u16(14) + b''.join(s32(asset_id(t, 0)) for t in range(14))
    locales = s32(0) + u8(len(LOCALES))
    for code, name, arch, _ in LOCALES:
        locales += utf(code) + utf(name) + s32(arch)
    put(0x44, archive({0x2FB: offsets, 0x2FC: locales}))

    # locale archives: /2 English, /3 Spanish
    for _, _, arch, table in LOCALES:
        put(arch, archive({k: v.encode('utf-8') for k, v in table.items()}))

    # /1: stage layouts (0x2BB + s) and the asset-count table (0x2F7)
    layout0 = u8(2) + s16(T_WALKER) + s16(1) + s16(0) + s16(T_FLAGGED) + s16(1) + s16(0)
    counts = u8(14) + bytes(COUNTS)
    put(1, archive({0x2BB: layout0, 0x2F7: counts}))

    # lanes 0..4: one stage (0), bonus stage 0, secret stage 0
    for lane in range(5):
        put(asset_id(T_LANE, lane), u8(1) + u8(0) + u8(0) + u8(0))
    # stage 0: kind 0, checkpointA 0, checkpointB 0, no layer values, wave 0, colour 0,0,64
    put(asset_id(T_STAGE, 0), s16(0) + s32(0) + s32(0) + s16(0) + s16(0) + s16(0) + s16(0) + s16(64))
    # player: character 5, unused, speedLimit 360<<10, ignored, dropCost 10
    put(asset_id(T_PLAYER, 0), u8(5) + u8(0) + s32(368640) + s32(0) + u8(10))
    # wave script 0: W=2, S=3, T=0; spawn = octant, delayMs, placement, type, index
    def spawn(octant, delay):
        return u8(octant) + s32(delay) + u8(0) + u8(T_WALKER) + u8(0)
    wave = u8(2) + u8(3) + u8(0)
    wave += u8(0) + u8(60) + u8(1) + spawn(0, 500)
    wave += u8(0) + u8(60) + u8(2) + spawn(2, 0) + spawn(6, 1000)
    put(asset_id(T_WAVE, 0), wave)
    # Walker 0: character 6; health 10, grounded 1, behavior 0, hitType 3, effect 0, zone 0, no tags
    put(asset_id(T_WALKER, 0), u8(6) + u8(0) + bytes([10, 1, 0, 3, 0, 0, 0xFF]))
    # FlaggedSprite 0: character 1 (makes loadStage load /314), flagOne 0, flagTwo 0
    put(asset_id(T_FLAGGED, 0), u8(1) + u8(0) + u8(0) + u8(0))


# ------------------------------------------------------------------------------------------
# Read-back, mirroring the Java readers

class Stream:
    def __init__(self, data):
        self.d, self.p = data, 0

    def take(self, n):
        if self.p + n > len(self.d):
            raise EOFError('read past end (%d+%d > %d)' % (self.p, n, len(self.d)))
        b = self.d[self.p:self.p + n]
        self.p += n
        return b

    def u8(self): return self.take(1)[0]
    def s8(self): return struct.unpack('>b', self.take(1))[0]
    def u16(self): return struct.unpack('>H', self.take(2))[0]
    def s16(self): return struct.unpack('>h', self.take(2))[0]
    def s32(self): return struct.unpack('>i', self.take(4))[0]
    def utf(self): return self.take(self.u16()).decode('utf-8')
    def left(self): return len(self.d) - self.p


class Res:
    """openEntryStream / openArchive / readString / readIntArray of GameScreen."""
    def __init__(self, root):
        self.root = root
        self.item_ids = None
        self.locale = 0           # continueIndex: the chosen row of the locale table

    def root_file(self, id_):
        path = os.path.join(self.root, '%x' % (id_ & 0x7fff))
        return open(path, 'rb').read() if os.path.exists(path) else None

    def entry(self, id_):
        if (id_ & 0x20000000) == 0:
            return self.root_file(id_)
        a = (id_ >> 16) & 0xFF
        if a == 0xFF:
            a = self.item_ids[self.locale] & 0x7fff
        assert a != 0, 'archive 0'
        s = Stream(self.root_file(a))
        flags, count = s.u16(), s.u16()
        seq, long_off = flags & 0x8000, flags & 0x4000
        pos = 4 + (count << 1) + 4 + ((count << 1) if long_off else 0)
        first = 0
        if seq:
            first = s.u16(); pos += 2
        ids, offs = [], []
        for i in range(count):
            if seq:
                ids.append(first + i)
            else:
                ids.append(s.u16()); pos += 2
            offs.append(s.s32() if long_off else s.u16())
        offs.append(s.s32())
        assert offs[0] >= pos, 'first entry inside the directory'
        assert offs == sorted(offs) and offs[-1] == len(s.d), 'offsets'
        idx = next(i for i in range(count) if (ids[i] & 0x7fff) == (id_ & 0x7fff))
        return s.d[offs[idx]:offs[idx + 1]]

    def read_string(self, id_):
        if id_ == 0 or id_ == 0x7fff:
            return None
        try:
            return self.entry(id_).decode('utf-8')
        except StopIteration:
            return None

    def read_int_array(self, id_):
        s = Stream(self.entry(id_))
        return [s.s32() for _ in range(s.u16())]


def verify(root):
    r = Res(root)
    # MIDlet constructor and UI images: PNG with IHDR then PLTE (byte 41 = palette payload)
    for n in (0x30C, 0x302, 0x307, 0x310, 0x30A, 0x2FD, 0x311, 0x300, 0x308, 0x30B,
              0x2FF, 0x301, 0x303, 0x304, 0x305, 0x306, 0x309, 0x30D, 0x30E, 0x30F):
        b = r.root_file(0x02000000 | n)
        assert b[:8] == b'\x89PNG\r\n\x1a\n' and b[12:16] == b'IHDR' and b[37:41] == b'PLTE', hex(n)
        w, h = struct.unpack('>II', b[16:24])
        if n == 0x308:
            assert h % 4 == 0
        if n == 0x302:
            assert w >= 80
    # state 3: locale table
    s = Stream(r.entry(541328124))
    item_offsets = [s.s32() for _ in range(s.s32())]
    names, labels, ids = [], [], []
    for _ in range(s.u8()):
        names.append(s.utf()); labels.append(s.utf()); ids.append(s.s32())
    assert not item_offsets and s.left() == 0
    assert names == [l[0] for l in LOCALES] and labels == [l[1] for l in LOCALES]
    assert names[0] == 'en' and len(set(names)) == len(names) and len(set(labels)) == len(labels)
    assert [i & 0x7fff for i in ids] == [l[2] for l in LOCALES] and all(0 < i & 0x7fff < 0xFF for i in ids)
    assert len(set(i & 0x7fff for i in ids)) == len(ids)
    r.item_ids = ids
    # strings of every locale (archive 0xFF = itemIds[continueIndex])
    all_strings = []
    for loc, (code, _, _, table) in enumerate(LOCALES):
        r.locale = loc
        assert sorted(table) == sorted(STRINGS), (code, 'same string ids as English')
        strings = {}
        for e in sorted(table):
            t = r.read_string(0x21FF0000 + e)
            assert t == table[e], (code, hex(e))
            strings[e] = t
            # same placeholders, same line-break structure as the English text
            assert re.findall(r'%\d*[sd]', t) == re.findall(r'%\d*[sd]', STRINGS[e]), (code, hex(e))
            assert [len(x) == 0 for x in t.split('\n')] == [len(x) == 0 for x in STRINGS[e].split('\n')], (code, hex(e))
            assert all(ch == '\n' or ' ' <= ch <= '~' for ch in t), (code, hex(e))
        assert r.read_string(0x21FF0000 + 0x7fff) is None
        assert r.read_string(0x21FF0105) is None      # absent entry -> null (exception caught)
        assert '%s' in strings[0x123] and '%d' in strings[0x144] and '%d' in strings[0x119]
        assert '%d' in strings[0x11A] and '%0s' in strings[0x1B9]
        for a, b in [(0x132, 0x13A), (0x132, 0x1BD), (0x1BB, 0x1C0)]:
            assert strings[a] != strings[b]
        menu_sets = [[0x132, 0x1C0, 0x134, 0x137, 0x131, 0x135, 0x13A, 0x1BD, 0x1BB],
                     [0x133, 0x12B, 0x134, 0x137, 0x136],
                     [0x12D, 0x12E, 0x12F, 0x130, 0x148],
                     [0x100, 0x101]]
        for ms in menu_sets:
            assert len(set(strings[i] for i in ms)) == len(ms), (code, 'menu labels must differ')
        # end-of-stage captions (initLabels / setScreenState): one letter per slot, short
        for e in (0x13B, 0x10E, 0x13E, 0x13F, 0x13C, 0x13D, 0x140):
            assert 0 < len(strings[e]) <= 15 and '\n' not in strings[e], (code, hex(e))
        all_strings.append(strings)
    r.locale = 0
    strings = all_strings[0]
    # loadAssets: font metrics
    s = Stream(r.entry(50332414))
    for _ in range(5):
        s.u8()
    line_h, spacing, _ = s.u8(), s.s8(), s.s8()
    g, e = s.u16(), s.u16()
    enc = s.utf()
    glyph = {}
    for i in range(g):
        glyph[enc[i]] = (s.s16(), s.s16(), s.s8(), s.s8(), s.s8(), s.s8(), s.s8(), s.s8())
    enc2 = s.utf()
    adv2 = {enc2[i]: (s.s8(), s.s8())[0] for i in range(e)}
    assert s.left() == 0 and len(enc) == g and len(enc2) == e
    assert list(enc) == sorted(enc) and list(enc2) == sorted(enc2)
    # merged mapping as built in loadAssets must be sorted for glyphIndex's binary search
    mapping, a, b = [], 0, 0
    while a + b < g + e:
        if b != e and (a >= g or enc[a] >= enc2[b]):
            mapping.append(enc2[b]); b += 1
        else:
            mapping.append(enc[a]); a += 1
    assert mapping == sorted(mapping) and len(set(mapping)) == len(mapping)
    fimg = r.root_file(0x02000307)
    fw, fh = struct.unpack('>II', fimg[16:24])
    for ch, (x, y, w, h, xo, yo, adv, _) in glyph.items():
        assert 0 <= x and x + w <= fw and 0 <= y and y + h <= fh and w > 0 and h > 0 and adv > 0
    for table in all_strings:
        for k, t in table.items():
            for ch in t:
                assert ch == '\n' or ch in glyph or ch in adv2, (hex(k), ch)
    for _, label, _, _ in LOCALES:                   # the language menu draws the display names
        assert all(ch in glyph or ch in adv2 for ch in label), label
    # loadChunkTable: exact size
    s = Stream(r.root_file(0x03000312))
    for _ in range(22):
        s.take(s.s16())
    steps = [s.s16() for _ in range(59)]
    sections = [(s.s16(), s.s8()) for _ in range(1142)]
    modules = [(s.s16(), s.s8(), s.s8()) for _ in range(2932)]
    rects = [(s.s32(), s.s16(), s.s16(), s.s8()) for _ in range(41)]
    assert s.left() == 0 and sum(steps) == 1067
    assert all(0 <= n < 1067 and (p == -1 or 0 <= p < 22) for n, p in sections)
    assert all(0 <= t <= 6 for _, _, _, t in rects)
    # loadChunk for every character
    level_table = {}
    for n in range(106):
        s = Stream(r.root_file(0x03000313 + n))
        frames = [[(s.s16(), s.s16(), s.s16()) for _ in range(s.s8())] for _ in range(s.s16())]
        poses = [[(s.s16(), s.s16(), s.s16()) for _ in range(s.s8())] for _ in range(s.s16())]
        anims = []
        for _ in range(s.s16()):
            mask = s.s8()
            anims.append((mask, [(s.s16(), s.s16() * 10) for _ in range(s.s8())]))
        bitsets = [[s.s32() for _ in range(92)] for _ in range(s.s8())]
        assert s.left() == 0 and len(bitsets) >= 1, n
        for fr in frames:
            for m, _, _ in fr:
                assert 0 <= m < 2973
                if m < 2932:   # image module: its bit must be set
                    assert bitsets[0][m >> 5] >> (m & 31) & 1
        for po in poses:
            assert po and all(0 <= f < len(frames) for f, _, _ in po)
        for _, seq in anims:
            assert seq and all(0 <= p < len(poses) for p, _ in seq) and sum(d for _, d in seq) > 0
        level_table[n] = len(anims)
        if n == 2:   # map: tag-1..5 marker rects in the frame
            tags = {rects[m - 2932][3] for m, _, _ in frames[0] if m >= 2932}
            assert {1, 2, 3, 4, 5} <= tags
    assert level_table[5] // 28 in (2, 4)
    # loadAssets2
    offsets = r.read_int_array(625214203)
    assert len(offsets) >= 14
    s = Stream(r.entry(587268855))
    s.s8()
    counts = [s.s8() for _ in range(14)]
    assert all(c >= 0 for c in counts) and counts[5] >= 1 and counts[7] >= 1
    lanes = []
    for i in range(5):
        s = Stream(r.entry(offsets[3] + i))
        stages = [s.u8() for _ in range(s.u8())]
        bonus, secret = s.u8(), s.u8()
        assert stages and all(x < counts[5] for x in stages + [bonus, secret]) and s.left() == 0
        lanes.append(stages)
    # loadStage(0)
    s = Stream(r.entry(587268795 + 0))
    listed = []
    for _ in range(s.s8()):
        t, n = s.s16(), s.s16()
        for _ in range(n):
            v = struct.unpack('>b', struct.pack('>B', s.s16() & 0xFF))[0]
            if v != -1:
                listed.append((t, v))
    assert s.left() == 0
    chars = []
    s = Stream(r.entry(offsets[7]))
    chars.append(s.u8()); s.u8()
    speed = s.s32(); s.s32(); s.u8()
    assert speed != 0 and s.left() == 0 and chars[0] == 5
    for t, v in listed:
        assert 0 <= v < counts[t], (t, v)
        s = Stream(r.entry(offsets[t] + v))
        chars.append(s.u8()); s.u8()
        if t == 2:
            hp, grounded, behavior, hit, effect, zone, kind = [s.u8() for _ in range(7)]
            if kind != 0xFF:
                s.u8(); [s.u8() for _ in range(6)]
        elif t == 10:
            s.s8(); s.s8()
        else:
            raise AssertionError('unexpected asset type %d' % t)
        assert s.left() == 0
    assert 1 in chars and all(c < 106 for c in chars)
    for st in range(counts[5]):
        s = Stream(r.entry(offsets[5] + st))
        kind, ca, cb = s.s16(), s.s32(), s.s32()
        for i in range(min(s.s16(), 5)):
            s.s16()
        wave_no = s.s16()
        rgb = (s.s16(), s.s16(), s.s16())
        assert s.left() == 0 and kind in (0, 1, 2, 3, 4)
        # GameLogic.loadLevel
        w = Stream(r.entry(offsets[8] + wave_no))
        W, S, T = w.u8(), w.u8(), w.u8()
        nw = nt = ns = 0
        for _ in range(W + T):
            k = w.u8()
            if k == 0:
                w.u8()
                m = w.u8()
                assert m <= 16
                for _ in range(m):
                    octant, delay, place, atype, aidx = w.u8(), w.s32(), w.u8(), w.u8(), w.u8()
                    assert (atype, aidx) in listed, (atype, aidx)
                ns += m; nw += 1
            elif k == 1:
                w.u8(); w.u8(); w.s32(); w.u8(); w.u8(); nt += 1
        assert (nw, nt, ns) == (W, T, S) and w.left() == 0
    return strings


def main():
    build()
    os.makedirs(OUT, exist_ok=True)
    for name, data in files.items():
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
    verify(OUT)
    total = sum(len(d) for d in files.values())
    print('%d files, %d bytes, verified' % (len(files), total))


if __name__ == '__main__':
    main()
