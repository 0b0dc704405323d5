"""Stand-in for the camera unit (a USB serial device): answers frames on a pseudo-terminal."""
import errno, json, os, random, signal, struct, sys, time, tty, zlib


def crc16(data):
    crc = 0xFFFF
    for b in data:
        crc ^= b
        for _ in range(8):
            crc = (crc >> 1) ^ 0xA001 if crc & 1 else crc >> 1
    return crc


def make_png(w=160, h=120, seed=7):
    rnd = random.Random(seed)  # banded gradient, about 30% of pixels speckled: roughly 28 KB

    def pixel(x, y):
        noise = rnd.randint(-60, 60) if rnd.random() < 0.3 else 0
        return bytes(min(255, max(0, c + noise)) for c in (x // 8 * 8 * 255 // w, y * 255 // h, 128))
    rows = b"".join(b"\x00" + b"".join(pixel(x, y) for x in range(w)) for y in range(h))
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def reply(fd, payload):
    m = len(payload)
    frame = bytes([0x01, 0x17]) + struct.pack(">H", m + 8) + b"\xfd\xfc\xfb\xfa\x64\x00" + struct.pack("<H", m) + payload
    frame += struct.pack("<H", crc16(frame))
    while frame:
        frame = frame[os.write(fd, frame):]


def answer(fd, req, picture):
    cmd = req.get("cmdType")
    base = {"timestamp": req.get("timestamp"), "seqNum": req.get("seqNum"), "cmdType": cmd}
    if cmd == 145:
        reply(fd, json.dumps({"result": 0, "version": "1.0", **base}).encode())
    elif cmd == 156 and os.environ.get("CAMERA_SILENT_156") != "1":
        info = req.get("info") or {}
        o, l = int(info.get("offset", 0)), int(info.get("length", 0))
        part = picture[o:o + l]
        head = {"result": {"error": 0, "size": len(picture), "length": len(part)}, **base, "subType": 0}
        reply(fd, json.dumps(head).encode() + b"<<BINARY>>" + part)


def main():
    folder = sys.argv[1]
    os.makedirs(folder, exist_ok=True)
    master, slave = os.openpty()
    tty.setraw(slave)
    link = os.path.join(folder, "ttyUSB0")
    if os.path.lexists(link):
        os.remove(link)
    os.symlink(os.ttyname(slave), link)

    def stop(*_):
        if os.path.lexists(link):
            os.remove(link)
        sys.exit(0)
    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    picture = make_png()
    print(f"camera on {link}", flush=True)
    buf = b""
    while True:
        try:
            buf += os.read(master, 4096)
        except OSError as e:  # EIO: the app closed the port; wait for it to reopen
            if e.errno != errno.EIO:
                raise
            time.sleep(0.05)
            continue
        while True:
            i = buf.find(b"\x01\x17")
            buf = buf[i:] if i >= 0 else buf[-1:] if buf.endswith(b"\x01") else b""
            if len(buf) < 20:
                break
            n = buf[18] | buf[19] << 8
            if len(buf) < 22 + n:
                break
            frame, buf = buf[:22 + n], buf[22 + n:]
            if crc16(frame[:20 + n]) != (frame[20 + n] | frame[21 + n] << 8):
                print("dropped frame with bad CRC", flush=True)
                continue
            try:
                answer(master, json.loads(frame[20:20 + n].decode()), picture)
            except ValueError as e:
                print(f"bad request JSON: {e}", flush=True)


if __name__ == "__main__":
    main()
