-- Stand-in for the game engine's content (the native engine and its levels are not here): level 1.
return { level = 1, moves = 15, target = 3000 }
