#!/usr/bin/env python3
"""Writes the data files of Space Monkey into src/main/resources.

Every file sits at the jar root and is named by the lower-case hex of the low 15 bits of
its id (see shared/notes/resources.md).  Formats follow the reading code in GameScreen
(openArchive, readString, readIntArray, loadAssets, loadChunkTable, loadChunk, loadAssetTables,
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
    0x15C: 'Press Left or Right to turn.\nCatch an item with the hand, foot or tail that points at it.',
    0x15D: 'Space junk hurts!\nTurn so that it flies between your arms and legs.',
    0x15E: 'Low on energy? Here is a refill!\nFood caught with the mouth gives energy too.\nNow keep the blue shield in a hand and point it at the orange lasers.',
    0x15F: 'Keep the blue shield in a hand and point it at the orange lasers.',
    0x160: 'Big crates need both hands.\nRocket parts score big once two limbs hold them.',
    0x161: 'Hold Left or Right to spin and bat away whatever touches you.\nHold it longer to launch everything you hold.',
    0x162: 'Hold the key down before the junk arrives.',
    0x163: 'Golden items must be earned: press the arrows they show, in order.',
    0x164: 'Some items got away. Catch them all for a Perfect!',
    0x165: 'Last chance: reach the target score!',
    0x166: 'No shield? Then turn away from the lasers!',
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
    0x15C: 'Pulsa Izquierda o Derecha para girar.\nAtrapa un objeto con la mano, el pie o la cola que apunte hacia el.',
    0x15D: 'La chatarra espacial hace dano!\nGira para que pase entre tus brazos y piernas.',
    0x15E: 'Te queda poca energia? Aqui tienes una recarga!\nLa comida atrapada con la boca tambien da energia.\nAhora guarda el escudo azul en una mano y apuntalo hacia los laseres naranjas.',
    0x15F: 'Guarda el escudo azul en una mano y apuntalo hacia los laseres naranjas.',
    0x160: 'Las cajas grandes necesitan las dos manos.\nLas piezas de cohete dan muchos puntos cuando dos extremidades las sujetan.',
    0x161: 'Manten Izquierda o Derecha para girar y apartar lo que te toque.\nMantenlo mas para lanzar todo lo que sujetas.',
    0x162: 'Manten la tecla pulsada antes de que llegue la chatarra.',
    0x163: 'Los objetos dorados hay que ganarlos: pulsa sus flechas en orden.',
    0x164: 'Algunos objetos se escaparon. Atrapalos todos para un Perfecto!',
    0x165: 'Ultima oportunidad: alcanza la puntuacion objetivo!',
    0x166: 'Sin escudo? Entonces apartate de los laseres!',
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
for k in range(1, 7):
    RECTS[10 + k] = (-1, 8, 8, k)   # 11..16: the monkey's six catch slots (tags 1..6 -> Slot 0..5)
RECTS[17] = (0xFFC890, 8, 8, 0)     # monkey face (slot 5 front: the alert animations)
RECTS[18] = (0xFF4040, 8, 8, 0)     # face: hurt / dizzy / bounced
RECTS[19] = (0x40FF80, 8, 8, 0)     # face: caught / ate / deflected
RECTS[20] = (0x808080, 20, 20, 0)   # the monkey stunned (grey)
RECTS[21] = (0xA0E0FF, 4, 4, 0)     # spin selector dot
RECTS[22] = (0xFFE000, 12, 12, 0)   # banana (food)
RECTS[23] = (0xB07030, 12, 12, 0)   # crate
RECTS[24] = (0x40E0FF, 14, 14, 0)   # shield
RECTS[25] = (0x4060FF, 16, 12, 0)   # big crate (two hands)
RECTS[26] = (0xFF40FF, 12, 12, 0)   # rocket part
RECTS[27] = (0xFFB000, 12, 12, 0)   # golden item
RECTS[28] = (0xA040FF, 10, 10, 0)   # stun ray
RECTS[29] = (0xFF8000, 10, 10, 0)   # laser
RECTS[30] = (0x40FF80, 10, 10, 0)   # pick-up star
RECTS[31] = (0xC00000, 8, 8, 0)     # bullet
RECTS[32] = (0xE0E0FF, 10, 6, 0)    # comet
RECTS[33] = (0x8080A0, 2, 2, 0)     # far star
RECTS[34] = (0xFFFFFF, 3, 3, 0)     # near star
RECTS[35] = (0xFFFF40, 10, 10, 0)   # effect burst (yellow)
RECTS[36] = (0xFFFFFF, 6, 6, 0)     # off-screen indicator (items)
RECTS[37] = (0xFF3030, 6, 6, 0)     # off-screen indicator (shots)
RECTS[38] = (0x606060, 12, 12, 0)   # pick-up dialog marker (to press)
RECTS[39] = (0x40C040, 12, 12, 0)   # pick-up dialog marker (pressed)
RECTS[40] = (0xFFFFFF, 4, 4, 0)     # pick-up dialog arrow dot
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


def char_file(frames, anims):
    """frames: lists of (rect index, x, y), first listed drawn on top; pose i = frame i at (0,0);
    anims: lists of (pose, duration in 10 ms)."""
    out = s16(len(frames))
    for fr in frames:
        out += u8(len(fr)) + b''.join(s16(M_RECT + r) + s16(x) + s16(y) for r, x, y in fr)
    out += s16(len(frames))
    for i in range(len(frames)):
        out += u8(1) + s16(i) + s16(0) + s16(0)
    out += s16(len(anims))
    for seq in anims:
        out += u8(0xFF) + u8(len(seq)) + b''.join(s16(p) + s16(d) for p, d in seq)
    out += u8(1) + s32(0) * 92
    return out


def centred(r, cx=0, cy=0):
    _, w, h, _ = RECTS[r]
    return (r, cx - w // 2, cy - h // 2)


SLOT_ANGLES = [5, 7, 3, 1, 2, 6]    # GameLogic.slotAngles: slot k faces octant k*45 deg (0 = +x, 90 = down)
SLOT_RADIUS = 16


def slot_markers(turn):
    """Marker rects of the six slots, slot k (tag k+1) in the direction it catches from."""
    import math
    out = []
    for k, octant in enumerate(SLOT_ANGLES):
        a = math.radians(octant * 45 + turn)
        out.append(centred(11 + k, int(round(SLOT_RADIUS * math.cos(a))), int(round(SLOT_RADIUS * math.sin(a)))))
    return out


# the monkey's animations (GameLogic): body 0, 8/21/26 stunned or launched, 27 stage end; selector
# 24/25 (spin); slot 5 front shows the face: alerts 6, 9..19 (sendAlert)
FACE_HAPPY = (9, 16, 18)
FACE_HURT = (10, 12, 19)
FACE_PLAIN = (6, 11, 13, 14, 15, 17)
STUNNED = (8, 21, 26)
SELECTOR = (24, 25)


def player_char():
    import math
    dots = [centred(21, int(round(30 * math.cos(math.radians(a)))), int(round(30 * math.sin(math.radians(a)))))
            for a in range(0, 360, 45)]
    frames = [[centred(10)] + slot_markers(0),           # 0: body, 0 deg
              [centred(10)] + slot_markers(45),          # 1: body, 45 deg (anims 28..55)
              [centred(17)], [centred(18)], [centred(19)],   # 2..4: faces
              [centred(20)] + slot_markers(0),           # 5: stunned, 0 deg
              [centred(20)] + slot_markers(45),          # 6: stunned, 45 deg
              dots]                                      # 7: spin selector
    anims = []
    for half in (0, 1):
        for a in range(28):
            if a in STUNNED:
                anims.append([(5 + half, 150)])
            elif a in FACE_HAPPY:
                anims.append([(4, 50)])
            elif a in FACE_HURT:
                anims.append([(3, 50)])
            elif a in FACE_PLAIN:
                anims.append([(2, 50)])
            elif a in SELECTOR:
                anims.append([(7, 10)])
            else:
                anims.append([(half, 10)])
    return char_file(frames, anims)


def entity_char(body):
    """Walkers, Units, Pickup, Bullet, FlaggedSprite: anim 1 = hit flash (a Walker dies when it ends)."""
    frames = [[centred(body)], [centred(0)]]
    return char_file(frames, [[(1, 30)] if a == 1 else [(0, 10)] for a in range(ANIMS)])


def stars_char(rect, points):
    return char_file([[(rect, x, y) for x, y in points]], [[(0, 10)]] * ANIMS)


# characters of the stage entities (records below name them in their first byte)
C_MESSAGES, C_EFFECTS, C_MARKERS, C_PLAYER = 1, 3, 4, 5
C_JUNK, C_STUN, C_LASER = 6, 7, 8
C_BANANA, C_CRATE, C_SHIELD, C_BIGCRATE, C_PART, C_GOLDEN = 10, 11, 12, 13, 14, 15
C_STAR, C_BULLET, C_COMET, C_FAR, C_NEAR = 16, 17, 18, 19, 20
C_ALIEN, C_BOSS, C_HERO, C_ROCKET = 21, 22, 23, 24
ENTITY_BODIES = {C_BOSS: 7, C_HERO: 10, C_ROCKET: 26, C_JUNK: 7, C_STUN: 28, C_LASER: 29, C_BANANA: 22, C_CRATE: 23, C_SHIELD: 24,
                 C_BIGCRATE: 25, C_PART: 26, C_GOLDEN: 27, C_STAR: 30, C_BULLET: 31, C_COMET: 32}


def characters():
    out = {}
    for n in range(106):
        body, xy, marks = 0, (-8, -8), ring(14)
        if n == 0:                       # menu/title panel
            body, xy = 9, (-100, 0)
        elif n == 2:                     # world map: tag 1..5 = the five world nodes
            marks = ring(70, 5)
        out[n] = character(body, xy, marks)
    # 1: in-game message sprites (messageBox 9 = every 5th catch, bottomBar 10 = target A,
    #    alertLabel 11 = target B); also the default of the effect views
    out[C_MESSAGES] = char_file([[centred(8)], [centred(35)], [centred(27)]],
                                [[(1, 80)] if a == 9 else [(0, 150)] if a == 10 else [(2, 150)] if a == 11
                                 else [(0, 10)] for a in range(ANIMS)])
    # 3: off-screen indicators (0 item, 1 shot) and the effects of spawnEffectAt (any other anim)
    out[C_EFFECTS] = char_file([[centred(36)], [centred(37)], [centred(35)]],
                               [[(a, 10)] if a < 2 else [(2, 30)] for a in range(ANIMS)])
    # 4: pick-up dialog markers: anim d (0 up, 1 right, 2 down, 3 left) to press, d + 4 pressed
    dirs = [(0, -4), (4, 0), (0, 4), (-4, 0)]
    out[C_MARKERS] = char_file([[centred(40, *dirs[d % 4]), centred(38 if d < 4 else 39)] for d in range(8)],
                               [[(a, 10)] if a < 8 else [(0, 10)] for a in range(ANIMS)])
    out[C_PLAYER] = player_char()
    for n, body in ENTITY_BODIES.items():
        out[n] = entity_char(body)
    # 21: the alien (Menu): frame 1 adds the tag-2 throw point, anims 6/7 the icon of what it wants
    body = [centred(25), centred(1, 12, -12)]
    out[C_ALIEN] = char_file([body, body + [centred(2, 0, 10)], [centred(22)], [centred(29)], [centred(0)]],
                             [[(0, 100), (1, 100)] if a == 0 else [(4, 30)] if a == 1 else [(2, 10)] if a == 6
                              else [(3, 10)] if a == 7 else [(0, 10)] for a in range(ANIMS)])
    out[C_FAR] = stars_char(33, [(3, 5), (40, 12), (22, 30), (55, 41), (9, 52), (33, 60)])
    out[C_NEAR] = stars_char(34, [(10, 8), (50, 25), (28, 47), (4, 58)])
    return out


# ------------------------------------------------------------------------------------------
# Sounds: plain type-0 MIDI files (audio/midi, ids 0x0B0002F8..FA), one short note line each.

def midi(notes, tick=48):
    track = b''
    for note in notes:
        track += u8(0) + u8(0x90) + u8(note) + u8(100) + u8(tick) + u8(0x80) + u8(note) + u8(0)
    track += u8(0) + u8(0xFF) + u8(0x2F) + u8(0)
    return b'MThd' + s32(6) + u16(0) + u16(1) + u16(96) + b'MTrk' + s32(len(track)) + track


# ------------------------------------------------------------------------------------------
# Assets (loadAssetTables / loadStage)

(T_MENU, T_BOSS, T_WALKER, T_LANE, T_UNIT, T_STAGE, T_LAYER, T_PLAYER, T_WAVE, T_LEVEL, T_FLAGGED,
 T_PATH, T_PICKUP, T_BULLET) = range(14)


def walker(char, health=0, grounded=0, behavior=0, hit=0, effect=0, zone=0):
    """Walker.load: Sprite (char, unused), health, grounded, behavior, hitType, effect, zone, tag kind 0xFF."""
    return u8(char) + u8(0) + bytes([health, grounded, behavior, hit, effect, zone, 0xFF])


def unit(char, grab, cost, energy=0, mode=0, level=0, slot_mask=0, span=0, lock=0, stack=0, reusable=0, pose=()):
    """Unit.load: a Walker record, then grab (getKind: 1 limbs, 2 mouth, 4 tail, 8 bounce), slotMask,
    type (span of a mode-1 item: 3 hands, 4 feet, 5 all limbs), mode (0 scored at once, 1 held over its
    span, 2 held part), level (4 shield, 5..7 parts needed 2..4, 10 fast), s16 cost, s8 energy, lockCount,
    stackCount, reusable, pose count + directions (0 up, 1 right, 2 down, 3 left) of the pick-up dialog."""
    return (walker(char) + bytes([grab, slot_mask, span, mode, level]) + s16(cost) + struct.pack('>b', energy)
            + bytes([lock, stack, reusable, len(pose)]) + bytes(pose))


WALKERS = [
    walker(C_JUNK, health=30, grounded=1, hit=3, effect=2),     # 0 junk: energy -30 on a limb, shake
    walker(C_STUN, health=10, grounded=1, hit=0, effect=1),     # 1 stun ray: stun (anim 21), flash
    walker(C_LASER, health=10, grounded=1, hit=1),              # 2 laser: a shield deflects it, else stun
    walker(C_JUNK, health=5, hit=3),                            # 3 goo the alien throws: energy -5
    walker(C_ROCKET, health=10, hit=0),                         # 4 rocket of the rocket stage: stun
]
UNITS = [
    unit(C_BANANA, grab=3, cost=10, energy=15),                 # 0 banana: limbs, or the mouth for energy
    unit(C_CRATE, grab=5, cost=20),                             # 1 crate: limbs or tail
    unit(C_SHIELD, grab=1, cost=10, mode=2, level=4),           # 2 shield: stays in its slot
    unit(C_BIGCRATE, grab=1, cost=30, mode=1, span=3, stack=2), # 3 big crate: both hands
    unit(C_PART, grab=1, cost=10, mode=2, level=5),             # 4 rocket part: two make one
    unit(C_GOLDEN, grab=1, cost=50, pose=(0, 3, 1)),            # 5 golden: up, left, right to keep it
]
PICKUPS = [u8(C_STAR) + u8(0) + s16(100) + struct.pack('>b', 10)]   # Pickup: points, energy
BULLETS = [u8(C_BULLET) + u8(0) + bytes([10, 2])]                    # Bullet: damage, hitType (stun 26)
# FlaggedSprite: 0..2 only put characters 1, 3, 4 (HUD messages, effects, dialog markers) on the
# stage's load list; 3 is a comet flying by whose flagTwo sets collectedFlags bit 3
FLAGGED = [u8(c) + u8(0) + u8(0) + u8(two) for c, two in
           ((C_MESSAGES, 0), (C_EFFECTS, 0), (C_MARKERS, 0), (C_COMET, 1), (C_HERO, 0))]   # 4: rocket hero


def sequencer(entries):
    """Sequencer.readFrom: counts of moves, sines, anims, waits, conditions, random jumps; then the
    entries: ('move', fx, fy, tx, ty, speed) in screen fractions x1024, ('anim', n), ('wait', ms),
    ('cond', code)."""
    kinds = {'move': 0, 'sine': 1, 'anim': 2, 'wait': 3, 'cond': 4, 'rand': 5}
    out = bytes(sum(1 for e in entries if kinds[e[0]] == k) for k in range(6))
    for e in entries:
        out += u8(kinds[e[0]])
        if e[0] == 'move':
            out += b''.join(s32(v) for v in e[1:5]) + s16(e[5]) + u8(0)
        elif e[0] == 'wait':
            out += s32(e[1])
        else:
            out += u8(e[1])
    return out


TOP, UP, NEAR = (512, -1), (512, 200), (512, 380)   # off the top, upper screen, close above the monkey
HIT = [('anim', 1), ('wait', 400)]
# Menu (the tutorial's alien): Sprite, offsetX, hits, thrown Walker, 8 scripts (intro, idle, idle with few
# hits left, react, wrong kind, hit, outro, taunt = cond 6 toggles which kind it wants), message 0x157 + n
MENUS = [u8(C_ALIEN) + u8(0) + u8(0) + u8(1) + u8(3)
         + sequencer([('move',) + TOP + UP + (100,)])
         + sequencer([('anim', 0), ('wait', 2000)]) * 2
         + sequencer(HIT) * 3
         + sequencer([('move',) + UP + TOP + (100,)])
         + sequencer([('wait', 1000), ('cond', 6)])
         + s32(4)]
# boss path files (type 11, ThreeSlots): 0 the entry path (first only); 1 attack (first: dive, then cond 5:
# hit when the monkey is spinning, else cond 4 stuns the monkey), after hitting (second), after being hit (third)
PATHS = [sequencer([('move',) + TOP + UP + (150,), ('wait', 1500)]) + sequencer([]) * 2,
         sequencer([('move',) + UP + NEAR + (150,), ('cond', 5), ('cond', 4)])
         + sequencer([('move',) + NEAR + UP + (100,)])
         + sequencer(HIT + [('move',) + NEAR + UP + (100,)])]
# BossSprite: Sprite, shots, entry path file, defeat script, attack path files
BOSSES = [u8(C_BOSS) + u8(0) + u8(2) + u8(0) + sequencer([('anim', 1)]) + u8(1) + u8(1)]
# Level (rocket stage): Sprite, unused, hero (type 10), 4 rockets (type 2, 0xFF unused), message 0x157 + n
LEVELS = [u8(C_HERO) + u8(0) + u8(0) + u8(4) + bytes([4, 0xFF, 0xFF, 0xFF]) + s32(3)]


def layer(width, height, char, points):
    """loadStage: s16 width, s16 height; Layer.load: u8 n, n x {Sprite (char, unused), s16 x, s16 y}."""
    return s16(width) + s16(height) + u8(len(points)) + b''.join(
        u8(char) + u8(0) + s16(x) + s16(y) for x, y in points)


LAYERS = [layer(320, 384, C_FAR, [(0, 0), (120, 40), (200, 150), (60, 220), (170, 300), (260, 80)]),
          layer(320, 384, C_NEAR, [(30, 90), (150, 10), (230, 250), (90, 330)])]

# wave scripts (GameLogic.loadLevel / runEvent).  A spawn is (octant, delay ms, asset type, index);
# octant k comes from k*45 deg plus the stage's random base angle, flying at the monkey (placement 0).
OP_TRUE, OP_SCORE, OP_ENERGY, OP_MATCHING, OP_CATCHES, OP_RESET_CATCHES = 0, 1, 2, 3, 5, 6
OP_COUNTER, OP_RESET_COUNTER, OP_MISSES, OP_REFILL, OP_MESSAGE = 7, 8, 9, 11, 13
LE, GE, EQ, NONE_ESCAPED, SOME_ESCAPED = 1, 2, 3, 0, 4
U, W, F, P, B = T_UNIT, T_WALKER, T_FLAGGED, T_PICKUP, T_BULLET


def wave(speed, spawns):
    return ('wave', speed, spawns)


def trig(op, cmp=0, value=0, jump=None, arg=0):
    return ('trig', op, cmp, value, arg, jump)


def msg(n):
    return trig(OP_MESSAGE, value=n)        # string 0x157 + n


STAGE0_A, STAGE0_B = 500, 1000
SCRIPT0 = [
    # runEvent runs the triggers up to the next wave in one go, and a message replaces the one
    # before it: two message triggers always have a wave between them
    wave(120, [(0, 0, F, 3)]),                                  # a comet flies by (play is live at once)
    msg(0),                                                     # welcome
    wave(60, [(0, 0, U, 0), (0, 1500, U, 0), (0, 3000, U, 0), (4, 4500, U, 0)]),
    trig(OP_CATCHES, GE, 2, 'crates'),
    msg(5),                                                     # how to turn and catch
    'crates',
    wave(60, [(2, 0, U, 1), (6, 900, U, 0), (1, 1800, U, 1), (7, 2400, P, 0), (5, 2700, U, 1), (3, 3600, U, 0)]),
    msg(6),                                                     # junk hurts
    wave(50, [(0, 0, W, 0), (2, 800, U, 0), (3, 1600, W, 0), (6, 2600, W, 1), (5, 3400, W, 0), (1, 4200, B, 0)]),
    trig(OP_ENERGY, GE, 51, 'shield message'),
    msg(7), trig(OP_REFILL), trig(OP_TRUE, jump='shield'),      # low energy: refill (and the shield tip)
    'shield message',
    msg(8),
    'shield',
    wave(50, [(2, 0, U, 2), (6, 1200, U, 0)]),
    trig(OP_MATCHING, GE, 1, 'lasers', arg=2),                  # a slot holds the shield
    msg(15),
    'lasers',
    wave(50, [(2, 0, W, 2), (2, 1500, W, 2)]),
    trig(OP_RESET_CATCHES),
    msg(9), wave(50, [(0, 0, U, 3), (2, 1800, U, 3), (4, 3200, U, 4), (6, 3700, U, 4)]),
    trig(OP_RESET_COUNTER),
    msg(10), wave(45, [(1, 0, W, 0), (5, 1500, U, 1), (3, 2500, W, 0)]),
    trig(OP_COUNTER, GE, 1, 'golden'),                          # batted something away
    msg(11), wave(45, [(1, 0, W, 0), (5, 1500, W, 0)]),         # once more
    'golden',
    msg(12), wave(45, [(0, 0, U, 5), (4, 2500, U, 0)]),
    trig(OP_SCORE, GE, STAGE0_A, 'perfect'),
    msg(14),                                                    # last chance
    wave(70, [(0, 0, U, 0), (2, 600, U, 1), (3, 1000, F, 3), (4, 1200, U, 0), (6, 1800, U, 1),
              (1, 2400, U, 0), (5, 3000, U, 1)]),
    'perfect',
    trig(OP_MISSES, NONE_ESCAPED, 0, 'end'),
    msg(13),                                                    # some got away
]
SCRIPT1 = [
    wave(60, [(0, 0, U, 0), (2, 1000, U, 1), (4, 2000, W, 0), (6, 3000, U, 0), (1, 4000, U, 1)]),
    wave(60, [(3, 0, U, 4), (5, 600, U, 4), (7, 1500, U, 2), (2, 2500, P, 0), (7, 3500, W, 2)]),
    trig(OP_SCORE, GE, 150, 'end'),
    wave(70, [(0, 0, U, 0), (2, 700, U, 0), (4, 1400, U, 0), (6, 2100, U, 0)]),
]
ROCKET_A = 100
ITEMS = wave(60, [(0, 0, U, 0), (3, 1200, U, 1), (5, 2400, U, 0), (6, 3600, U, 1)])
SCRIPTS = [SCRIPT0, SCRIPT1,
           [ITEMS, ITEMS, ITEMS],                   # 2 kind 1: event 0, then random events 2..W
           [wave(60, [(0, 0, T_MENU, 0)]), ITEMS, ITEMS],  # 3 kind 2: the alien, then random item waves
           [wave(60, [(0, 0, T_BOSS, 0)] + [(k * 3 % 8, 3000 + 2000 * k, U, k % 2) for k in range(15)])],  # 4 boss, items
           [ITEMS, wave(70, [(1, 0, U, 1), (4, 800, W, 0), (6, 1600, U, 0)])],   # 5 kind 3: random waves
           [ITEMS],                                 # 6 kind 4
           [wave(60, [(0, 0, T_LEVEL, 0)]), 'items', ITEMS,   # 7 rocket stage: items until target A
            trig(OP_SCORE, LE, ROCKET_A - 1, 'items')]]


def script_file(script):
    events = [e for e in script if not isinstance(e, str)]
    labels, i = {'end': len(events)}, 0
    for e in script:
        if isinstance(e, str):
            labels[e] = i
        else:
            i += 1
    waves = [e for e in events if e[0] == 'wave']
    out = u8(len(waves)) + u8(sum(len(e[2]) for e in waves)) + u8(len(events) - len(waves))
    for e in events:
        if e[0] == 'wave':
            out += u8(0) + u8(e[1]) + u8(len(e[2]))
            for octant, delay, atype, index in e[2]:
                out += u8(octant) + s32(delay) + u8(0) + u8(atype) + u8(index)
        else:
            _, op, cmp, value, arg, jump = e
            out += u8(1) + u8(op) + u8(cmp) + s32(value) + u8(arg) + u8(0xFF if jump is None else labels[jump])
    return out


LAYOUT_FIRST = [(T_LAYER, [0, 1]), (T_WALKER, [0, 1, 2]), (T_UNIT, [0, 1, 2, 3, 4, 5]),
                (T_FLAGGED, [0, 1, 2, 3]), (T_PICKUP, [0]), (T_BULLET, [0])]
LAYOUT_OTHER = [(T_LAYER, [0, 1]), (T_WALKER, [0, 2]), (T_UNIT, [0, 1, 2, 4]), (T_FLAGGED, [0, 1, 2]),
                (T_PICKUP, [0])]
# lanes (worlds): stages, bonus stage, secret stage; every stage number used once (state 47 finds
# the lane and step of a stage by searching them)
LANES = [([0, 1], 2, 3), ([4], 5, 6), ([7], 8, 9), ([10], 11, 12), ([13], 14, 15)]
# stages: kind, checkpointA, checkpointB, per-layer values (read and ignored), wave script, colour
STAGES = [(0, STAGE0_A, STAGE0_B, [204, 512], 0, (0, 0, 64), LAYOUT_FIRST)]
STAGES += [(0, 150, 400, [204, 512], 1, ((40 * s) % 96, 0, 48 + (16 * s) % 64), LAYOUT_OTHER)
           for s in range(1, 16)]
# the other stage kinds and special entities, on stages 2..7 (bonus and extra stages of worlds 1 and 2,
# first stage of world 3)
LAYOUT_MIN = [(T_LAYER, [0, 1]), (T_FLAGGED, [0, 1, 2])]
LAYOUT_ITEMS = LAYOUT_MIN + [(T_UNIT, [0, 1])]
STAGES[2] = (1, 100, 200, [], 2, (0, 48, 48), LAYOUT_ITEMS)                            # random until A
STAGES[3] = (2, 100, 200, [], 3, (0, 32, 64), LAYOUT_ITEMS + [(T_MENU, [0]), (T_WALKER, [3])])  # tutorial
STAGES[4] = (0, 60, 150, [], 4, (48, 0, 32), LAYOUT_ITEMS + [(T_BOSS, [0])])           # boss
STAGES[5] = (3, 100, 200, [], 5, (32, 32, 0), LAYOUT_ITEMS + [(T_WALKER, [0])])         # survival
STAGES[6] = (4, 100, 200, [], 6, (48, 16, 0), LAYOUT_ITEMS)                             # no miss
STAGES[7] = (0, ROCKET_A, 200, [], 7, (0, 16, 48), LAYOUT_ITEMS + [(T_LEVEL, [0]), (T_FLAGGED, [4]), (T_WALKER, [4])])
COUNTS = [len(MENUS), len(BOSSES), len(WALKERS), len(LANES), len(UNITS), len(STAGES), len(LAYERS), 1, len(SCRIPTS), len(LEVELS),
          len(FLAGGED), len(PATHS), len(PICKUPS), len(BULLETS)]     # assets[t] sizes; count[5] = stages


def stage_layout(groups):
    return u8(len(groups)) + b''.join(s16(t) + s16(len(v)) + b''.join(s16(i) for i in v) for t, v in groups)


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

    put(0x2F8, midi([60, 64, 67, 72]))                       # logo jingle (state 9)
    put(0x2F9, midi([67, 72, 76, 79, 84]))                   # stage-clear jingle
    put(0x2FA, midi([72]))                                   # options sample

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
    entries = {0x2BB + s: stage_layout(st[6]) for s, st in enumerate(STAGES)}
    entries[0x2F7] = u8(14) + bytes(COUNTS)
    put(1, archive(entries))

    for lane, (stages, bonus, secret) in enumerate(LANES):
        put(asset_id(T_LANE, lane), u8(len(stages)) + bytes(stages) + u8(bonus) + u8(secret))
    for s, (kind, a, b, layer_values, script, (r, g, bl), _) in enumerate(STAGES):
        put(asset_id(T_STAGE, s), s16(kind) + s32(a) + s32(b) + s16(len(layer_values))
            + b''.join(s16(v) for v in layer_values) + s16(script) + s16(r) + s16(g) + s16(bl))
    # player: character 5, unused, speedLimit 360<<10, ignored, dropCost 10
    put(asset_id(T_PLAYER, 0), u8(C_PLAYER) + u8(0) + s32(368640) + s32(0) + u8(10))
    for t, records in ((T_WALKER, WALKERS), (T_UNIT, UNITS), (T_LAYER, LAYERS), (T_WAVE, [script_file(x) for x in SCRIPTS]),
                       (T_FLAGGED, FLAGGED), (T_PICKUP, PICKUPS), (T_BULLET, BULLETS), (T_MENU, MENUS),
                       (T_BOSS, BOSSES), (T_LEVEL, LEVELS), (T_PATH, PATHS)):
        for i, data in enumerate(records):
            put(asset_id(t, i), data)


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


def read_sequencer(s, anims):
    """Sequencer.readFrom: the entry counts must match the entries; anims must exist."""
    counts = [s.u8() for _ in range(6)]
    seen = [0] * 6
    for _ in range(sum(counts)):
        k = s.u8()
        seen[k] += 1
        if k == 0:
            [s.s32() for _ in range(4)]; s.s16(); s.u8()
        elif k == 1:
            s.s32(); s.u8(); s.u8()
        elif k == 2:
            assert s.u8() < anims
        elif k == 3:
            s.s32()
        elif k == 4:
            s.u8()
        elif k == 5:
            s.u8(); s.u8()
        else:
            raise AssertionError('sequencer entry %d' % k)
    assert seen == counts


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
    level_table, char_frames = {}, {}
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
        char_frames[n] = (frames, anims)
        if n == 2:   # map: tag-1..5 marker rects in the frame
            tags = {rects[m - 2932][3] for m, _, _ in frames[0] if m >= 2932}
            assert {1, 2, 3, 4, 5} <= tags
    assert level_table[5] // 28 in (2, 4)
    # loadAssetTables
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
        lanes.append((stages, bonus, secret))
    # lanes: every stage number once (state 47 finds a stage's lane and step by searching them)
    used = [x for st in lanes for x in st[0] + [st[1], st[2]]]
    assert len(used) == len(set(used)) and all(x < counts[5] for x in used)
    # player (type 7, index 0): character 5 whose tag-1..6 rects are the six slots, in the direction
    # each slot catches from (GameLogic.slotAngles), turned by 45 deg in animations 28..55
    s = Stream(r.entry(offsets[7]))
    player_char = s.u8(); s.u8()
    speed = s.s32(); s.s32(); s.u8()
    assert speed != 0 and s.left() == 0 and player_char == 5
    frames, anims = char_frames[5]
    for a, turn in ((0, 0), (28, 45)):
        marks = {rects[m - 2932][3]: (x + rects[m - 2932][1] / 2, y + rects[m - 2932][2] / 2)
                 for m, x, y in frames[anims[a][1][0][0]] if m >= 2932 and rects[m - 2932][3]}
        import math
        for k in range(6):
            x, y = marks[k + 1]
            assert round(math.degrees(math.atan2(y, x)) - SLOT_ANGLES[k] * 45 - turn) % 360 == 0, (a, k)
    for a in STUNNED:
        assert sum(d for _, d in anims[a][1]) >= 1000          # a stun lasts a while
    # every stage: layout (loadStage), records (loadAsset / Layer.load), parameters, wave script
    unit_grab = {}
    for stage in range(counts[5]):
        s = Stream(r.entry(587268795 + stage))
        listed, layers = [], []
        for _ in range(s.s8()):
            t, n = s.s16(), s.s16()
            for _ in range(n):
                v = struct.unpack('>b', struct.pack('>B', s.s16() & 0xFF))[0]
                if v == -1:
                    continue
                (layers if t == 6 else listed).append(v if t == 6 else (t, v))
        assert s.left() == 0 and len(layers) <= 4
        chars = [player_char]
        for v in layers:
            assert 0 <= v < counts[6]
            s = Stream(r.entry(offsets[6] + v))
            width, height = s.s16(), s.s16()
            for _ in range(s.u8()):
                chars.append(s.u8()); s.u8(); s.s16(); s.s16()
            assert s.left() == 0 and width >= 240 + 64 and height >= 320 + 64
        for t, v in listed:
            assert 0 <= v < counts[t], (t, v)
            s = Stream(r.entry(offsets[t] + v))
            chars.append(s.u8()); s.u8()
            if t in (2, 4):                                      # Walker (and the Walker part of a Unit)
                hp, grounded, behavior, hit, effect, zone, kind = [s.u8() for _ in range(7)]
                if kind != 0xFF:
                    s.u8(); [s.u8() for _ in range(6)]
                assert behavior in (0, 2) and level_table[chars[-1]] >= 2
                if t == 4:
                    grab, slot_mask, span, mode, level = [s.u8() for _ in range(5)]
                    cost, energy, lock, stack, reusable, pose = s.s16(), s.s8(), s.u8(), s.u8(), s.u8(), s.u8()
                    directions = [s.u8() for _ in range(pose)]
                    assert grab & 1 and mode in (0, 1, 2) and pose <= 8 and all(d < 4 for d in directions)
                    assert grounded == 0                         # a grounded, bounced Unit is never removed
                    assert mode != 1 or span in (3, 4, 5)
                    unit_grab[v] = grab
            elif t == 10:
                s.s8(); s.s8()
            elif t == 12:
                s.s16(); s.s8()
            elif t == 13:
                s.u8(); s.u8()
            elif t == 0:                                         # Menu: hits, thrown Walker, 8 scripts, message
                s.u8(); s.u8()
                assert (2, s.u8()) in listed
                for _ in range(8):
                    read_sequencer(s, level_table[chars[-1]])
                assert (MESSAGE_BASE + s.s32()) in strings
                assert level_table[chars[-1]] >= 8
            elif t == 1:                                         # BossSprite: shots, paths, defeat script
                assert s.u8() >= 1
                files_ = [s.u8()]
                read_sequencer(s, level_table[chars[-1]])
                n = s.u8()
                assert n >= 1
                files_ += [s.u8() for _ in range(n)]
                for f in files_:
                    assert 0 <= f < counts[11]
                    p = Stream(r.entry(offsets[11] + f))
                    for _ in range(3):
                        read_sequencer(p, level_table[chars[-1]])
                    assert p.left() == 0
            elif t == 9:                                         # Level: hero, rockets, message
                s.u8()
                assert (10, s.u8()) in listed
                rockets = [s.u8() for _ in range(4)]
                assert rockets[0] != 0xFF and all(x == 0xFF or (2, x) in listed for x in rockets)
                assert (MESSAGE_BASE + s.s32()) in strings
            else:
                raise AssertionError('unexpected asset type %d' % t)
            assert s.left() == 0
        # characters 1, 3, 4 (HUD messages, effects and indicators, dialog markers) must be listed
        assert {1, 3, 4, 5} <= set(chars) and all(c < 106 for c in chars), (stage, chars)
        assert level_table[1] >= 12 and level_table[3] >= 9 and level_table[4] >= 8
        s = Stream(r.entry(offsets[5] + stage))
        kind, ca, cb = s.s16(), s.s32(), s.s32()
        for i in range(min(s.s16(), 5)):
            s.s16()
        wave_no = s.s16()
        rgb = (s.s16(), s.s16(), s.s16())
        assert s.left() == 0 and kind in (0, 1, 2, 3, 4) and 0 < ca < cb and all(0 <= c < 256 for c in rgb)
        # GameLogic.loadLevel
        w = Stream(r.entry(offsets[8] + wave_no))
        W, S, T = w.u8(), w.u8(), w.u8()
        nw = nt = ns = 0
        events = []
        for ev in range(W + T):
            k = w.u8()
            events.append((k, None, None))
            if k == 0:
                w.u8()
                m = w.u8()
                assert m <= 16
                for _ in range(m):
                    octant, delay, place, atype, aidx = w.u8(), w.s32(), w.u8(), w.u8(), w.u8()
                    assert (atype, aidx) in listed and atype in (0, 1, 2, 4, 9, 10, 12, 13), (atype, aidx)
                    assert octant < 8 and place == 0
                ns += m; nw += 1
            elif k == 1:
                op, cmp, value, arg, jump = w.u8(), w.u8(), w.s32(), w.u8(), w.u8()
                events[-1] = (k, op, jump)
                assert op in (0, 1, 2, 3, 5, 6, 7, 8, 9, 11, 12, 13)
                # forward, or back to a wave (which ends the call): no endless loop
                assert jump == 0xFF or ev < jump <= W + T or jump < ev and events[jump][0] == 0
                if op == 13:
                    assert (MESSAGE_BASE + value) in strings
                if op == 3:
                    assert (4, arg) in listed
                nt += 1
            else:
                raise AssertionError('event kind %d' % k)
        assert (nw, nt, ns) == (W, T, S) and w.left() == 0
        # runEvent runs triggers until the next wave in one call; a second message would replace
        # the first before it is read
        for start, (k, op, _) in enumerate(events):
            if op != 13:
                continue
            todo, seen = [start + 1], set()
            while todo:
                e = todo.pop()
                if e >= len(events) or e in seen or events[e][0] == 0:
                    continue
                seen.add(e)
                _, op2, jump = events[e]
                assert op2 != 13, ('two messages without a wave between', stage, start, e)
                if op2 in (0, 1, 2, 3, 5, 7, 9) and jump != 0xFF:
                    todo.append(jump)
                if op2 != 0 or jump == 0xFF:
                    todo.append(e + 1)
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
